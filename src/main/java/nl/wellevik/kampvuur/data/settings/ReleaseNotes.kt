/*
 * Holds the app's version history as fixed data in a single object, with no logic of its own. The
 * object exposes two read-only lists: one for notes not yet released, which is empty, and one of
 * ReleaseNote records. Each record is built from an integer, a version string and a list of Dutch
 * text lines. Nothing here filters, sorts or checks the data, so the order in which entries are
 * written is the order any reader of the list gets.
 */
package nl.wellevik.kampvuur.data.settings

/**
 * Versieaantekeningen, nieuwste bovenaan.
 */
object ReleaseNotes {
    // Aantekeningen voor wat nog niet uitgebracht is.
    val onuitgebracht: List<String> = emptyList()

    /**
     * Entries go from newest to oldest: the integers fall strictly from 81 down to 16, and the
     * version strings fall with them, from "2.56" to "1.16". So entries.first() is the newest note
     * and entries.last() is the oldest. The integers have gaps, for example 57 is followed by 52
     * and 51 by 49. Code that treats a list index as a version number, or expects every number to
     * appear, would therefore go wrong. A new release must be added at the top to keep the
     * newest-first order. Each note can have anything from one line to more than a dozen.
     */
    val entries: List<ReleaseNote> = listOf(
        ReleaseNote(
            81, "2.56",
            listOf(
                "Deel je zelf je locatie niet, dan blijft de kaart nu gewoon in beeld. Eerst nam een groot scherm met de uitleg de hele kaart over; nu staat die uitleg, met de knop om delen aan te zetten, in een strook bovenaan",
                "De kaart heeft vier lagen met elk een eigen filter: wie er live deelt, foto's, herinneringen en opgeslagen plekken. Ook als je zelf niet deelt, zie je de foto's en plekken",
                "Pin een plek op de kaart, zoals het restaurant van gisteravond: sleep de pin, gebruik waar je nu bent of zoek een adres. In de lijst met plekken vind je hem later terug",
                "Nummers kunnen nu in elkaar overvloeien. Zet het aan via Instellingen \u2192 App \u2192 Nummers laten overvloeien (3, 6 of 12 seconden)",
                "Staat het aan, dan zakt het einde van een nummer zacht weg terwijl het volgende al begint. Eerst viel er een harde overgang of een stilte tussen twee nummers",
                "Bij een kort nummer wordt de overgang vanzelf korter, en na het laatste nummer van je wachtrij speelt het gewoon uit",
                "Tik je tijdens de overgang op pauze, volgende of vorige, dan staat het nieuwe nummer meteen op vol volume en geldt je tik daarvoor",
                "In een luisterkamer vloeien nummers niet in elkaar over; daar blijft iedereen gelijk lopen met de host",
                "Word je gebeld terwijl er muziek speelt, dan pauzeert de muziek en gaat hij na het gesprek vanzelf verder. Eerst speelde hij gewoon door",
                "Begint een andere app geluid te maken, dan stopt de muziek. Geeft je navigatie een aanwijzing, dan wordt de muziek even zachter",
                "Trek je je oortjes of koptelefoon eruit, dan pauzeert de muziek in plaats van door je telefoonspeaker verder te spelen",
            ),
        ),
        ReleaseNote(
            80, "2.55",
            listOf(
                "Het toetsenbord duwt de kop van een kanaal nu echt niet meer het scherm uit, en er staat geen leeg vlak meer tussen het invoerveld en het toetsenbord. De vorige versie loste dat maar half op",
                "Staat er een keuze voor je open waar Kampvuur zelf geen goede standaard voor heeft, dan krijg je die bij het openen \u00e9\u00e9n keer voorgelegd, met uitleg erbij. Je kunt ook op \"Later\" tikken en gewoon verder: de vraag komt bij een volgende start terug, en tot je antwoordt wordt er niets van je vastgelegd. Er kunnen later nog zulke vragen bijkomen",
                "Leesbevestigingen zijn nu jouw keuze, en dat is de eerste vraag die je krijgt. Deel je ze, dan ziet de afzender dat jij zijn bericht gelezen hebt. Deel je ze niet, dan leggen we het niet vast en wordt gewist wat er al van je stond. Net als bij WhatsApp werkt het twee kanten op: wie niet deelt, ziet ook niet wie zijn eigen berichten gelezen heeft. Omzetten kan altijd bij Instellingen \u2192 Privacy \u2192 Leesbevestigingen",
                "De oude leesbevestigingen zijn weggegooid, dus bij oudere berichten staat geen dubbel vinkje meer. Ze waren verzameld terwijl Kampvuur beloofde helemaal geen leesbevestigingen te hebben, en niemand had daar ja tegen gezegd",
                "Bij \"Meer informatie\" onder je eigen bericht staat nu hoeveel mensen het gelezen hebben van wie leesbevestigingen delen. Eerst stond er \"Bezorgd\", en bleef het op \"Laden\u2026\" hangen als het ophalen mislukte",
            ),
        ),
        ReleaseNote(
            79, "2.54",
            listOf(
                "Reageerde iemand op een bericht met een spoiler, dan stond die spoiler voluit in het citaat erboven. Nu zie je daar blokjes.",
                "Een bericht dat niet verstuurd kon worden, kun je nu laten vallen: houd de ballon ingedrukt en kies \"Niet versturen\". Eerst kon je het alleen opnieuw proberen, en in een kanaal ging het later vaak toch nog vanzelf de deur uit",
                "GIF's en foto's in een kanaal staan nu helemaal in beeld, in hun eigen vorm. Eerst werden ze bijgesneden tot een vierkant of een vast kader, en zag je pas na een tik de hele afbeelding",
                "Je kunt nu foto's, video's en bestanden vanuit andere apps naar Kampvuur delen: kies Delen en dan Kampvuur, en tik het gesprek aan waar het heen moet. Eerst moest je daarvoor in Kampvuur zelf het bestand opzoeken",
                "Het gedeelde bestand staat daarna klaar boven het invoerveld, zodat je er nog iets bij kunt typen voordat je het verstuurt",
                "Nachtwacht is uit de app gehaald. Het spel werd nauwelijks gespeeld; de knop staat niet meer in de haard of in je balk",
                "Als je in een kanaal of gesprek gaat typen, blijft de kop met de kanaalnaam, het zoekicoon en de instellingen nu in beeld. Eerst schoof het toetsenbord het hele scherm omhoog en verdween de kop",
                "Open je een kanaal met nieuwe berichten, dan sta je weer meteen bij het eerste ongelezen bericht. Sinds de vorige versies sprong het kanaal vaak door naar het nieuwste bericht, en moest je zelf terugscrollen",
            ),
        ),
        ReleaseNote(
            78, "2.53",
            listOf(
                "Je inlogstreak loopt nu ook door als je de app niet elke dag helemaal afsluit. Hij werd alleen bijgewerkt bij het opnieuw opstarten, dus wie de app dagelijks gebruikte maar nooit wegveegde, raakte zijn streak juist kwijt",
                "Het startscherm van de dagquiz staat nu op de goede dag als je de app openklapt. Liet je hem openstaan, dan kon je daar de stand van gisteren zien staan",
            ),
        ),
        ReleaseNote(
            77, "2.52",
            listOf(
                "Een lang bericht neemt niet meer het hele scherm in beslag: je ziet het begin met een \"Lees meer\"-knop eronder, en met \u00e9\u00e9n tik staat de rest er",
                "Open je een kanaal of een priv\u00e9gesprek, dan staat het gesprek er meteen \u2014 ook zonder verbinding. Je zag eerst een leeg scherm tot de berichten binnen waren",
                "Verstuur je iets zonder bereik, dan blijft het klaarstaan en gaat het vanzelf alsnog weg zodra je weer verbinding hebt. Ook als je de app tussendoor afsluit; eerder was die tekst dan kwijt",
                "Wat de app op je telefoon bewaart staat nu versleuteld: de gesprekken die hij onthoudt, de berichten die nog verstuurd moeten worden, en je inloggegevens en instellingen",
                "Zet je een back-up terug op een nieuwe telefoon, dan moet je \u00e9\u00e9n keer opnieuw inloggen. Dat komt door die versleuteling: de sleutel blijft op je oude toestel achter",
            ),
        ),
        ReleaseNote(
            76, "2.51",
            listOf(
                "Een verborgen spoiler met een emoji erin verklapte zichzelf: het plaatje bleef gewoon op het dichte blokje staan. Nu is het blokje echt dicht",
                "Gebruik je een schermlezer, dan werd de inhoud van een dichte spoiler gewoon voorgelezen. Nu hoor je dat er een spoiler staat en bepaal je zelf of je hem opent",
                "Kijk je de race altijd live, dan zet je de spoilervraag nu uit via Instellingen, Meldingen, Per kanaal. Dat kon eerder alleen op het waarschuwingsscherm zelf, en daar was hij na \u00e9\u00e9n keer gebruiken niet meer te vinden \u2014 ook niet om hem weer aan te zetten",
            ),
        ),
        ReleaseNote(
            75, "2.50",
            listOf(
                "De melding \"Locatie delen actief\" kwam meteen terug als je hem wegveegde. Nu blijft hij weg zolang je deelt",
                "Wil je die melding helemaal niet zien, dan kan dat nu met \u00e9\u00e9n tik: via de knop op de melding zelf, of via Instellingen, Privacy, Deel mijn locatie. Je blijft gewoon delen, je ziet er alleen niets meer van",
                "Meldingen over je locatie hebben een eigen plek in de Android-instellingen gekregen. Je kunt ze apart uitzetten zonder je meldingen over berichten kwijt te raken",
            ),
        ),
        ReleaseNote(
            74, "2.49",
            listOf(
                "Locatie delen liep vast: binnenshuis kwam er geen positie meer door en na twee dagen kreeg je daar een melding van. De app bepaalt je plek nu via wifi en zendmasten in plaats van alleen GPS, stuurt hem door zodra je 60 meter verplaatst bent en anders elk kwartier, en gebruikt daarmee een stuk minder batterij",
                "Deelt een ander toestel (of een oude sessie) je locatie, dan zie je dat nu boven de kaart, met een knop om dit toestel te gebruiken. Ook een mislukte doorgifte staat daar in plaats van nergens",
                "Locatie delen herstelt zichzelf zodra je de app opent, op welk tabblad dan ook. Eerder gebeurde dat alleen op de Kaart",
                "Zie je zelf niemand op de kaart omdat je niet deelt, dan staat er nu waarom, in de woorden van de server, in plaats van een lege kaart",
                "Zet je locatie delen aan, dan vraagt de app daarna of het ook mag doorlopen als de app dicht is (\"Altijd toestaan\"). Met die keuze komt je plek ook door na een herstart of een update van je telefoon, zonder dat je de app hoeft te openen",
                "Tik je op iemands naam op de kaart, dan vraagt de app diens telefoon om een verse positie",
                "Na een update van Kampvuur zelf bleef de app stil: geen nieuwe berichten, geen \"is aan het typen\", en geen meldingen in de app, tot je hem helemaal afsloot. Hij pakt de verbinding nu vanzelf weer op",
                "De app haalde ook met het scherm uit elke paar seconden nieuwe gegevens op, voor elk kanaal dat je die dag geopend had. Dat gebeurt nu alleen nog als de app in beeld staat, wat merkbaar scheelt in batterij en databundel",
                "Een foto of bestand in een priv\u00e9bericht openen kon de app laten vastlopen. Dat gaat nu goed, ook bij grote bestanden",
                "Zet je Kampvuur over naar een nieuwe telefoon, dan liep hij daarna vast zodra je Praat opende. Nu vraagt hij netjes om je herstelcode",
                "Log je uit en daarna met een ander account weer in, dan bleven je priv\u00e9berichten onleesbaar omdat de app nog naar de sleutels van het vorige account keek. Elk account heeft nu zijn eigen sleutels op dit toestel",
            ),
        ),
        ReleaseNote(
            73, "2.48",
            listOf(
                "GIF's bewegen nu echt \u2014 in een gesprek, schermvullend, in de GIF-kiezer en in een priv\u00e9bericht. Ze stonden altijd stil op hun eerste beeldje",
                "Foto's laden overal in de app op dezelfde manier: dezelfde aanduiding dat er iets onderweg is, en dezelfde terugval als een plaatje niet binnenkomt",
                "Foto's en video's openen nu overal in dezelfde kijker \u2014 in een gesprek, in een priv\u00e9bericht, bij een melding, in een album en bij de herinneringen van een nummer. Overal knijpen om te zoomen, overal dezelfde balk met van wie het is en een sluitknop",
                "E\u00e9n tik op een foto verbergt voortaan de balk in plaats van de foto te sluiten, zodat je 'm helemaal kaal kunt bekijken. Sluiten doe je met het kruisje of door omlaag te vegen",
                "Een video die iemand je in een priv\u00e9bericht stuurt speelt nu gewoon in de app, en een herinnering bij een nummer kun je eindelijk groot bekijken",
            ),
        ),
        ReleaseNote(
            72, "2.47",
            listOf(
                "Nachtwacht: de kleuren en vormen van torens, vijanden en effecten komen nu van de server, zodat web en app hetzelfde spel laten zien en een kleurwijziging geen update meer vraagt. Elke lijn heeft een eigen vorm; het niveau zie je aan de grootte",
            ),
        ),
        ReleaseNote(
            71, "2.46",
            listOf(
                "Je bepaalt nu zelf w\u00e9lke van de vier plekken in de balk leeg blijft. Houd in \"Jouw balk\" een knop ingedrukt en sleep hem naar een lege plek \u2014 heb je er drie, dan kun je er twee rechts van het vuur zetten in plaats van twee links. Handig als je de app met \u00e9\u00e9n hand bedient",
                "Nieuw in de haard: Nachtwacht, een tower defence waarin je het kampvuur verdedigt tegen het weer. Kies je openingslijn, zet torens langs het pad, doe onderzoek en kijk vooraf in het golfschema wat er op je afkomt. Je potje loopt door op de server en pauzeert vanzelf als je de app wegdrukt",
            ),
        ),
        ReleaseNote(
            70, "2.45",
            listOf(
                "Een stapel spelden op de kaart valt nu bij \u00e9lk zoomgebaar uiteen. Eerder lukte dat alleen als je heel gelijkmatig kneep: verschoof het punt tussen je vingers een beetje, dan bleef het cijfer staan",
            ),
        ),
        ReleaseNote(
            69, "2.44",
            listOf(
                "Nieuwe navigatie: onderin staan vier knoppen die je z\u00e9lf kiest, met in het midden de vuurknop. Sta je niet op Vuur, dan brengt \u00e9\u00e9n tik je daarheen; sta je er al, dan opent dezelfde tik de haard. Lang indrukken opent de haard altijd meteen",
                "De haard is het complete menu: alle zeventien onderdelen van Kampvuur als tegels, met een zoekveld erboven dat kanalen, mensen en functies tegelijk doorzoekt. Alles is nog hoogstens twee tikken diep",
                "Zeven onderdelen die twee of drie tikken diep zaten hebben nu een eigen tegel: Statistieken, Wensen & bugs, Afspeellijsten, Meeluisteren, Activiteit, Albums en Beheer. Je hoeft niet meer te onthouden achter welk scherm iets verstopt zat",
                "Kies je eigen vier knoppen via \"Aanpassen\" rechtsboven in de haard. Toevoegen en weghalen met de plus en de min, volgorde wijzigen door een knop ingedrukt te houden en opzij te slepen. Pas bij \"Klaar\" wordt het bewaard",
                "Je mag ook minder dan vier knoppen kiezen, of helemaal geen. Dan staat er alleen de vuurknop, met ernaast \"Kies je knoppen\"",
                "Nieuwe functies landen voortaan in de haard onder \"Nieuw in Kampvuur\" en nooit ongevraagd in je balk. Het NIEUW-label verdwijnt zodra je het \u00e9\u00e9n keer geopend hebt, of na veertien dagen",
                "Het rode stipje op de vuurknop brandt alleen nog voor iets dat je n\u00ed\u00e9t via je eigen vier knoppen kunt zien. Staat het onderdeel w\u00e9l in je balk, dan zie je het bolletje op d\u00ed\u00e9 knop",
                "Je keuze van vier knoppen staat voorlopig per apparaat. Zodra de server het onthoudt gaat hij mee naar je andere toestellen; tot die tijd stel je hem op elk toestel apart in",
                "Tijdens het spelen van een game of de dagquiz verdwijnt de balk helemaal, zodat de vuurknop niet meer over de antwoordknoppen ligt",
                "De vuurknop ligt nergens meer over iets heen dat je nodig hebt: het berichtveld in een kanaal of priv\u00e9gesprek staat er nu boven, en de laatste regel van de wachtrij in de speler is onder de knop vandaan te scrollen",
                "Heb je de lettergrootte op de grootste stand staan, dan breken de namen in de haard over twee regels in plaats van af te kappen tot \"Afspee\u2026\"",
                "De app keek alleen bij een koude start of er een nieuwe versie klaarstaat. Omdat Android de app dagenlang in het geheugen houdt, kon dat lang duren. Nu kijkt hij elke keer dat je de app naar voren haalt",
                "Zoom je op de kaart in op een stapel spelden, dan valt die nu vanzelf uiteen in losse spelden. Eerst bleef het cijfer op je eigen plek staan en zag je de anderen pas nadat je erop tikte",
            ),
        ),
        ReleaseNote(
            68, "2.43",
            listOf(
                "Je kanalen en je priv\u00e9berichten staan nu in \u00e9\u00e9n lijst, onder \u00e9\u00e9n tabblad: Gesprekken. Je hoeft niet meer op twee plekken te kijken om te zien of iemand iets tegen je gezegd heeft",
                "Onder elke naam staat een regel van het laatste bericht. Bij een priv\u00e9gesprek ontcijfert je eigen telefoon die regel, dus op een toestel waar je je herstelcode nog niet ingevoerd hebt zie je daar een slotje \u2014 de namen en de aantallen zie je wel",
                "De volgorde van die lijst hoort nu bij je account en niet bij je toestel: op je telefoon staat hij hetzelfde als op je laptop. Je kiest tussen \"laatste bericht bovenaan\" en de volgorde die een beheerder instelde, onder Instellingen \u2192 Volgorde van gesprekken",
                "Zet een kanaal of gesprek vast en het staat als tegel bovenaan de lijst, met zijn ongelezen-aantal erop. Lang indrukken zet het vast of haalt het weer los",
                "Boven de lijst staan twee knoppen die overal hetzelfde doen: een nieuw kanaal en een nieuw priv\u00e9gesprek",
                "\"Priv\u00e9berichten\" in je instellingen heet nu \"Sleutels en apparaten\" en gaat alleen nog over dit toestel. Je gesprekken vind je in de lijst; een nieuw toestel ontgrendel je zoals altijd door een priv\u00e9gesprek te openen",
                "Een verborgen spoiler blijft ook in die regel verborgen \u2014 je ziet blokjes, geen tekst. Zet iemand een nieuw toestel op, dan staat er een \u26a0 bij dat gesprek: open het om te zien wat er veranderd is",
                "Fotoalbums. Achter Fikkie \u2192 Albums staan de albums van de groep: een naam, meestal een datum, en desgewenst gekoppeld aan een afspraak of een LAN-party. \"Mijn albums\" is waar je aan meedoet, \"Andere albums\" is de rest \u2014 die mag je gewoon bekijken en vullen",
                "Kies er zoveel foto's tegelijk in als je wilt. Ze gaan \u00e9\u00e9n voor \u00e9\u00e9n de deur uit met een teller erbij, en gaat er onderweg \u00e9\u00e9n mis, dan gaat de rest gewoon door en zie je aan het eind bij naam welke het niet werd",
                "Een foto rechtstreeks vanaf een iPhone kan gewoon, ook met ProRAW aan \u2014 dat wordt op de server omgezet",
                "Alle cameragegevens gaan uit je foto's. Of de plek waar de foto genomen is bewaard blijft, kies je zelf met een schakelaar die boven het uploadveld staat; hij begint op wat er in je profiel staat",
            ),
        ),
        ReleaseNote(
            67, "2.42",
            listOf(
                "In de agenda was de maandweergave verdwenen \u2014 alleen de Kalender/Week/Dag-schakelaar stond er nog, als een hoge strook aan de rechterkant \u2014 en er was geen nieuwe afspraak meer toe te voegen. Allebei is verholpen",
            ),
        ),
        ReleaseNote(
            66, "2.41",
            listOf(
                "Onderaan een afspraak lagen \"Ik kom\", \"Misschien\" en \"Ik kan niet\" half achter de knoppen van je telefoon. Die strook blijft nu vrij \u2014 op elk scherm dat je vanuit de haard of een tegel opent, dus ook bij een priv\u00e9bericht en bij je wensen",
            ),
        ),
        ReleaseNote(
            65, "2.40",
            listOf(
                "Een bestand dat iemand deelt \u2014 een PDF, een zip, een spreadsheet \u2014 open je nu met een tik: de app haalt het op en geeft het door aan een app die het kan tonen. Lukt dat niet, dan krijg je het deelmenu om het ergens te bewaren. Ook in priv\u00e9berichten, waar zo'n bijlage tot nu toe alleen als naam op je scherm stond",
                "Bij een melding kun je nu elk bestand meesturen, niet alleen een schermafbeelding of video: een logbestand, een export, een PDF. Kies bij het toevoegen tussen je galerij en een bestand \u2014 en een document dat er al hangt open je met een tik",
            ),
        ),
        ReleaseNote(
            64, "2.39",
            listOf(
                "Een tik op de melding van een priv\u00e9bericht opent nu altijd het juiste gesprek, ook als de app al open stond of je al in een ander gesprek zat",
                "Bij een bug of wens kun je meteen in het meldformulier schermafbeeldingen en video's meesturen, en meerdere tegelijk \u2014 ook op een melding die er al staat",
                "Een video bij een melding speelt nu gewoon in de app af in plaats van een andere app te openen, en afbeeldingen bekijk je overal op dezelfde manier: knijpen om te vergroten, dubbeltikken, en omlaag slepen om te sluiten",
            ),
        ),
        ReleaseNote(
            63, "2.38",
            listOf(
                "Bij het opstarten hoort de app van de server of er een nieuwere versie is. Bij een gewone update kun je de melding wegklikken; werkt jouw versie echt niet meer samen met de server, dan vraagt de app je eerst bij te werken",
            ),
        ),
        ReleaseNote(
            62, "2.37",
            listOf(
                "Een video die je al eens bekeken hebt speelt meteen weer af zonder opnieuw te downloaden \u2014 dat scheelt data. Heel grote video's worden niet bewaard. Datzelfde geldt voor een bijlage die al op je telefoon staat",
            ),
        ),
        ReleaseNote(
            61, "2.36",
            listOf(
                "In de activiteitenfeed kun je nu ook aantikken w\u00e1t er gebeurde: een tracktitel opent het nummer, een agenda-item de afspraak, een prikker de prikker, een badge die badge op het profiel, en een quote het quoteboek",
                "Tikken op iets dat er niet meer is (een verwijderd nummer, een weggegooide quote, een verlopen badge) zegt nu wat er aan de hand is in plaats van niets te doen",
                "Een quote bijstellen slaat alleen nog op wat je echt aanpaste \u2014 geen valse regel meer in de geschiedenis",
                "Een gedeelde link naar een datumprikker, een quote, een badge, \u00e9\u00e9n afspraak of iemands profiel opent nu het juiste scherm in plaats van de melding \"onbekende link\"",
                "Kanalen hebben nu leden. De kanalen waar je aan meedoet staan bovenaan; de rest staat eronder achter \"Andere kanalen\", met een knop om mee te doen. Alleen waar je meedoet krijg je een ongelezen-teller en bereikt @all je \u2014 meelezen in een open kanaal kan altijd",
                "In de kanaalkop zie je nu hoeveel mensen er meedoen, en dus hoeveel mensen @all bereikt. Tik erop voor de ledenlijst; daar zit ook de knop om met een kanaal te stoppen",
                "Een kanaal kan besloten zijn: dan zien alleen de leden het staan en voeg je mensen zelf toe. Dat kies je bij het aanmaken van het kanaal",
                "Wordt er een kanaal aangemaakt, dan krijg je daar \u00e9\u00e9n melding van met de vraag of je meedoet. Uit te zetten bij Instellingen \u2192 Meldingen \u2192 Overige meldingen",
            ),
        ),
        ReleaseNote(
            60, "2.35",
            listOf(
                "Kijk je de race opgenomen? Op het F1-kanaal vraagt de app nu eerst of je het al wilt zien \u2014 er komt niets van het gesprek in beeld voordat je \"ja\" zegt, ook niet in de kanalenlijst. E\u00e9n keer bevestigen dekt alles wat je gemist hebt, en wie altijd live kijkt zet 'm met \u00e9\u00e9n schakelaar uit",
                "De Formule 1-kalender staat in de agenda: kwalificatie, sprint en race per weekend, in Maand, Week, Dag en Lijst. Geen zin in vier extra items per raceweekend? Zet ze uit met het vinkje in het agendamenu \u2014 die keuze geldt meteen ook op de website en op je andere apparaten",
                "In het ledenbeheer stond bij \"laatste activiteit\" van iedereen niets; daar staat nu weer hoe lang geleden iemand inlogde",
            ),
        ),
        ReleaseNote(
            59, "2.34",
            listOf(
                "Een melding die je elders al gelezen hebt verdwijnt nu vanzelf van je telefoon \u2014 lees je een bericht op je laptop, dan is de melding weg als je je telefoon pakt, en klopt het getal op het app-icoon weer",
            ),
        ),
        ReleaseNote(
            58, "2.33",
            listOf(
                "Video's in een kanaal: deel een opname en speel 'm af in de app, met doorspoelen",
                "Grote bestanden versturen werkt nu echt \u2014 ook een video van honderden MB's, met voortgang en een annuleerknop",
                "Op mobiele data waarschuwt de app v\u00f3\u00f3r een grote upload, en biedt aan het bestand kleiner te maken \u2014 met de geschatte omvang erbij",
                "Een grote upload loopt door als je de app wegzet of het scherm uitzet, en pakt na een weggevallen verbinding de draad op waar hij was in plaats van opnieuw te beginnen",
            ),
        ),
        ReleaseNote(
            57, "2.32",
            listOf(
                "Dagquiz: elke dag een nieuwe quiz, met klassement en je uitslag te delen in een kanaal",
                "Een verstuurd bericht is nu te bewerken, in een kanaal \u00e9n in een priv\u00e9bericht \u2014 de ontvanger ziet dat het bewerkt is",
                "Spoilers: zet tekst tussen || || en de ander ziet 'm pas na een tik erop",
                "Priv\u00e9berichten: emoji-reacties op een bericht, en een gesprek dempen (de meldingen stoppen, de ongelezen-teller blijft)",
                "Agenda: \"Misschien\" als antwoord op een afspraak",
                "Kanalen: een omschrijving en een icoon in te stellen, en per kanaal welke meldingen je wilt ontvangen",
                "Nummers: tags kiezen uit de gedeelde lijst, en een verkeerd overgenomen nummernaam corrigeren",
            ),
        ),
        ReleaseNote(
            52, "2.27",
            listOf(
                "Datumprikker: tot 365 datums (was 15), een reeks als \"elke za/zo tussen X en Y\", een tijd per prikker of per datum, een optionele plaats, en \"Naar agenda\" om gekozen datums vast te leggen als afspraak",
                "Een voorbeeld.example-link in een kanaal of priv\u00e9bericht opent nu intern in de app in plaats van als platte tekst; een onbekende link geeft een melding met een directe knop om 'm te melden",
                "Delen: een deelknop bij een nummer, en een gedeeld nummer toont nu een kaartje in het kanaal",
            ),
        ),
        ReleaseNote(
            51, "2.26",
            listOf("\"Wat heb ik gemist?\": een \"Korter\"-knop om de samenvatting stap voor stap in te dikken"),
        ),
        ReleaseNote(49, "2.24", listOf("Bug verholpen waarbij een bijlage (in een kanaal of priv\u00e9bericht) meteen als los, leeg bericht vertrok in plaats van gekoppeld te worden aan wat je aan het typen was")),
        ReleaseNote(
            48, "2.23",
            listOf(
                "Een nummer toevoegen kan nu ook door de naam te typen, niet alleen met een link",
                "Kanalen: \"Wat heb ik gemist?\" toont een samenvatting van berichten die je gemist hebt",
                "Archief is opgeheven: gesloten polls staan al in het gesprek, afgelopen agenda en gesloten datumprikkers staan nu als uitklap bij Agenda, en maand-/jaaroverzicht is nu een kaart op Vuur",
                "Nieuw: de Dagquiz \u2014 elke dag drie videogamevragen, met een streak, klassementen en een deelkaart",
            ),
        ),
        ReleaseNote(46, "2.21", listOf("Kanalen: een beheerder kan nu de naam, volgorde en spraak van een kanaal wijzigen")),
        ReleaseNote(
            45, "2.20",
            listOf(
                "Agenda: reageer met \"misschien\" op een afspraak, of haal je antwoord weer weg",
                "Kanalen: eigen omschrijving en icoon instellen voor een kanaal",
                "Wensenlijst: wensen en bugs achteraf bewerken, van soort wisselen of weghalen",
                "Instellingen: overzicht van alle meldingssoorten, met een schakelaar per soort",
                "Priv\u00e9berichten: berichten bewerken kan nu ook in een DM-gesprek",
            ),
        ),
        ReleaseNote(41, "2.16", listOf("Een hardnekkig probleem bij het koppelen van een nieuw apparaat voor priv\u00e9berichten is opgelost")),
        ReleaseNote(40, "2.15", listOf("Spelletjes: iedereen start nu \u00e9cht gelijktijdig aan een nieuwe vraag, geen voorsprong meer voor de host", "Voortgang bij het versturen en downloaden van foto's is nu overal zichtbaar")),
        ReleaseNote(38, "2.13", listOf("Priv\u00e9berichten: volledig end-to-end versleutelde chats tussen twee leden, met koppelen via QR-code")),
        ReleaseNote(36, "2.11", listOf("Verjaardagen staan nu ook in de Agenda-tab")),
        ReleaseNote(31, "2.6", listOf("Nieuw: Wensen & bugs \u2014 meld een wens of bug, stem erop en volg de status")),
        ReleaseNote(28, "2.3", listOf("Nieuw logo en mascotte-icoon")),
        ReleaseNote(27, "2.2", listOf("Zwarte tekst in donkere modus op een aantal schermen opgelost")),
        ReleaseNote(26, "2.1", listOf("Bug verholpen waarbij de kaart tijdelijk zwarte vlakken toonde bij het schuiven")),
        ReleaseNote(25, "2.0", listOf("De hele app heeft een nieuwe uitstraling gekregen (nieuwe kleuren, iconen en indeling)")),
        ReleaseNote(23, "1.23", listOf("Chatgesprekken volledig vernieuwd: nieuwe indeling van berichten, foto's/GIF's tonen groter, en springen naar een specifiek bericht werkt sneller")),
        ReleaseNote(22, "1.22", listOf("Ledenlocatie op de kaart toont nu een avatar (of naam-initiaal) in plaats van een pin")),
        ReleaseNote(21, "1.21", listOf("Chat: berichten vastzetten, beantwoorden, reageren met emoji en stickers versturen")),
        ReleaseNote(20, "1.20", listOf("Inloggen kan alleen nog met gebruikersnaam + wachtwoord (de oude toegangscode is vervallen)")),
        ReleaseNote(18, "1.18", listOf("Foto direct maken vanuit de camera en meteen delen in de chat")),
        ReleaseNote(16, "1.16", listOf("Rebrand naar Kampvuur; Chat en Voice zijn samengevoegd tot Kanalen", "Pushmeldingen toegevoegd")),
    )
}
