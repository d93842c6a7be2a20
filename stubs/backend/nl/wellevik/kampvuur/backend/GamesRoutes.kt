// Stand-in for the app's own server (not the real backend): the music quiz games (sessions solo or
// in a group lobby, questions, answers, scores, highscores per period) and the daily quiz (levels
// with an optional stake, questions, answers, the day's result, reports and the ranking). Questions
// are seeded by the test; every answer is computed from what was seeded or sent. No WebSocket
// pushes: a group follows the session by polling.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import java.time.LocalDate
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordDetailDto
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordRequest
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordResultDto
import nl.wellevik.kampvuur.network.dto.DagquizKlassementDto
import nl.wellevik.kampvuur.network.dto.DagquizKlassementRijDto
import nl.wellevik.kampvuur.network.dto.DagquizMeldenRequest
import nl.wellevik.kampvuur.network.dto.DagquizScherpstellenDto
import nl.wellevik.kampvuur.network.dto.DagquizStreakDto
import nl.wellevik.kampvuur.network.dto.DagquizUitslagDto
import nl.wellevik.kampvuur.network.dto.DagquizVandaagDto
import nl.wellevik.kampvuur.network.dto.DagquizVraagDto
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto
import nl.wellevik.kampvuur.network.dto.GameMemberScoreDto
import nl.wellevik.kampvuur.network.dto.GameSessionCreateRequest
import nl.wellevik.kampvuur.network.dto.GameSessionDto
import nl.wellevik.kampvuur.network.dto.GameStatsDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.QuizAnswerRequest
import nl.wellevik.kampvuur.network.dto.QuizAnswerResultDto
import nl.wellevik.kampvuur.network.dto.QuizOptionDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionDto
import nl.wellevik.kampvuur.network.dto.QuizReadyDto

/** A quiz question: its options and the index of the right one. */
data class Quizvraag(val tekst: String, val opties: List<String>, val juist: Int)

class SpelSessie(val id: Int, val type: String, val modus: String, val host: Lid, val vragen: List<Quizvraag>) {
    var status = "waiting"
    var vraagIndex = 0
    val scores = linkedMapOf(host.id to 0)
    val namen = mutableMapOf(host.id to host.naam)

    /** Per question index the choice of each member that answered it. */
    val beantwoord = mutableMapOf<Int, MutableMap<Int, Int>>()
    val klaar = mutableMapOf<Int, MutableSet<Int>>()
    var afgelopenOp: String? = null
}

class GamesStaat {
    /** The quiz questions per game type; the game types the server knows are its keys. */
    val vragen = linkedMapOf<String, MutableList<Quizvraag>>()
    val sessies = mutableListOf<SpelSessie>()

    /** Daily quiz: the question per level, and per member the answers given today. */
    val dagvragen = linkedMapOf<String, Quizvraag>()
    val dagAntwoorden = mutableMapOf<Int, MutableList<DagquizAntwoordDetailDto>>()
    val scherpgesteld = mutableMapOf<Int, Pair<String, Boolean>>()
    val meldingen = mutableSetOf<Pair<Int, Int>>()
}

val Backend.games: GamesStaat get() = staat(GamesStaat::class) { GamesStaat() }

fun Backend.voegQuizvraagToe(type: String, vraag: Quizvraag) = synchronized(this) {
    games.vragen.getOrPut(type) { mutableListOf() } += vraag
}

/** Today's daily-quiz question for [niveau] ("easy", "medium", "hard"). */
fun Backend.zetDagvraag(niveau: String, vraag: Quizvraag) = synchronized(this) { games.dagvragen[niveau] = vraag }

private val BASISPUNTEN = mapOf("easy" to 100, "medium" to 200, "hard" to 300)
private const val INZET_NIVEAU = "hard"
private const val INZET_FACTOR = 2

private fun vraagId(niveau: String) = BASISPUNTEN.keys.indexOf(niveau) + 1

private fun SpelSessie.dto(): GameSessionDto = GameSessionDto(
    id = id, gameType = type, mode = modus, hostMemberId = host.id, hostName = host.naam, status = status,
    questionCount = vragen.size, currentQuestionIndex = vraagIndex,
    members = scores.map { (id, score) -> GameMemberScoreDto(id, namen.getValue(id), score) },
    answeredCount = beantwoord[vraagIndex]?.size ?: 0, serverNow = Instant.now().toString(),
)

private fun Verzoek.sessie(): SpelSessie? = backend.games.sessies.firstOrNull { it.id == parameters.getValue("id").toInt() }

/** Best score per member of the finished sessions of [type] in [periode] ("month" or "all"), best first. */
private fun Backend.highscores(type: String, periode: String): List<GameHighscoreDto> {
    val vanaf = if (periode == "all") "" else LocalDate.now().withDayOfMonth(1).toString()
    return games.sessies.filter { it.type == type && it.status == "finished" && it.afgelopenOp!! >= vanaf }
        .flatMap { s -> s.scores.map { (id, score) -> Triple(id, s.namen.getValue(id), score to s.afgelopenOp!!) } }
        .groupBy { it.first }
        .map { (id, rijen) -> rijen.maxBy { it.third.first }.let { GameHighscoreDto(id, it.second, null, it.third.first, it.third.second) } }
        .sortedByDescending { it.bestScore }
}

private fun Backend.dagPunten(lidId: Int) = games.dagAntwoorden[lidId].orEmpty().sumOf { it.punten }

private fun Backend.vandaag(lid: Lid): DagquizVandaagDto {
    val gespeeld = games.dagAntwoorden[lid.id].orEmpty().map { it.niveau }
    val volgend = BASISPUNTEN.keys.firstOrNull { it !in gespeeld }
    val streak = DagquizStreakDto(
        dagen = if (gespeeld.isEmpty()) 0 else 1, langste = if (gespeeld.isEmpty()) 0 else 1, houtblokken = 0,
        dagenTotHoutblok = 7, actief = gespeeld.isNotEmpty(), vandaagGespeeld = gespeeld.isNotEmpty(),
    )
    return DagquizVandaagDto(
        datum = LocalDate.now().toString(), nummer = 1, gespeeld = gespeeld.isNotEmpty(), afgerond = volgend == null,
        volgendNiveau = volgend, niveaus = BASISPUNTEN.keys.toList(), basispunten = BASISPUNTEN, aftellingSeconden = 3,
        inzetNiveau = INZET_NIVEAU, inzetFactor = INZET_FACTOR, streak = streak,
        spelersVandaag = games.dagAntwoorden.count { it.value.isNotEmpty() },
    )
}

fun Backend.gamesRoutes() {
    route("GET", "api/games/stats") {
        val periode = request.requestUrl!!.queryParameter("period") ?: "month"
        json(backend.games.vragen.keys.map { type ->
            val gespeeld = backend.games.sessies.filter { it.type == type && it.status == "finished" }
            GameStatsDto(type, gespeeld.size, backend.highscores(type, periode).size, gespeeld.maxOfOrNull { it.afgelopenOp!! })
        })
    }

    route("GET", "api/games/highscores") {
        val url = request.requestUrl!!
        json(backend.highscores(url.queryParameter("game_type").orEmpty(), url.queryParameter("period") ?: "month"))
    }

    route("GET", "api/games/sessions") {
        json(backend.games.sessies.filter { it.modus == "group" && it.status == "waiting" }.map { it.dto() })
    }

    route("POST", "api/games/sessions") {
        val v = inhoud<GameSessionCreateRequest>()
        val vragen = backend.games.vragen[v.gameType] ?: return@route fout(404, "Onbekend spel")
        val sessie = SpelSessie(backend.games.sessies.size + 1, v.gameType, v.mode, lid!!, vragen.toList())
        backend.games.sessies += sessie
        json(sessie.dto())
    }

    route("GET", "api/games/sessions/{id}") { sessie()?.let { json(it.dto()) } ?: fout(404, "Sessie bestaat niet") }

    route("POST", "api/games/sessions/{id}/join") {
        val s = sessie() ?: return@route fout(404, "Sessie bestaat niet")
        if (s.status != "waiting") return@route fout(409, "Het spel is al begonnen")
        s.scores.putIfAbsent(lid!!.id, 0)
        s.namen[lid.id] = lid.naam
        json(s.dto())
    }

    route("POST", "api/games/sessions/{id}/leave") {
        val s = sessie() ?: return@route fout(404, "Sessie bestaat niet")
        if (s.status == "waiting") s.scores.remove(lid!!.id)
        json(OkResponse())
    }

    route("POST", "api/games/sessions/{id}/start") {
        val s = sessie() ?: return@route fout(404, "Sessie bestaat niet")
        if (s.host.id != lid!!.id) return@route fout(403, "Alleen de host start het spel")
        s.status = "active"
        json(s.dto())
    }

    route("POST", "api/games/sessions/{id}/questions/{index}/ready") {
        val s = sessie() ?: return@route fout(404, "Sessie bestaat niet")
        val klaar = s.klaar.getOrPut(parameters.getValue("index").toInt()) { mutableSetOf() }.apply { add(lid!!.id) }
        json(QuizReadyDto(true, klaar.size, s.scores.size))
    }

    route("GET", "api/games/sessions/{id}/question") {
        val s = sessie() ?: return@route fout(404, "Sessie bestaat niet")
        if (s.status != "active") return@route fout(404, "Geen vraag")
        val vraag = s.vragen[s.vraagIndex]
        json(QuizQuestionDto(
            questionIndex = s.vraagIndex, kind = s.type, timeLimitSeconds = 20,
            options = vraag.opties.mapIndexed { i, o -> QuizOptionDto(i, o) },
            startedAt = Instant.now().toString(), serverNow = Instant.now().toString(),
            yourAnswer = s.beantwoord[s.vraagIndex]?.get(lid!!.id),
        ))
    }

    route("POST", "api/games/sessions/{id}/answer") {
        val s = sessie() ?: return@route fout(404, "Sessie bestaat niet")
        val v = inhoud<QuizAnswerRequest>()
        val index = v.questionIndex ?: s.vraagIndex
        if (s.status != "active" || index != s.vraagIndex) return@route fout(409, "Deze vraag is voorbij")
        if (s.beantwoord.getOrPut(index) { mutableMapOf() }.putIfAbsent(lid!!.id, v.choiceIndex) != null) return@route fout(409, "Al beantwoord")
        val juist = s.vragen[index].juist
        val punten = if (v.choiceIndex == juist) 100 else 0
        s.scores[lid.id] = s.scores.getValue(lid.id) + punten
        json(QuizAnswerResultDto(v.choiceIndex == juist, juist, punten, s.scores.getValue(lid.id)))
    }

    route("POST", "api/games/sessions/{id}/next") {
        val s = sessie() ?: return@route fout(404, "Sessie bestaat niet")
        if (s.vraagIndex + 1 < s.vragen.size) s.vraagIndex++ else {
            s.status = "finished"
            s.afgelopenOp = Instant.now().toString()
        }
        json(s.dto())
    }

    route("GET", "api/dagquiz/vandaag") { json(backend.vandaag(lid!!)) }

    route("POST", "api/dagquiz/scherpstellen") {
        val url = request.requestUrl!!
        val niveau = url.queryParameter("niveau").orEmpty()
        if (backend.vandaag(lid!!).afgerond) return@route fout(409, "al_afgerond")
        if (niveau != backend.vandaag(lid).volgendNiveau) return@route fout(409, "Eerst het vorige niveau")
        if (niveau !in backend.games.dagvragen) return@route fout(503, "Geen vragen meer")
        val inzet = url.queryParameter("inzet") == "true" && niveau == INZET_NIVEAU
        backend.games.scherpgesteld[lid.id] = niveau to inzet
        json(DagquizScherpstellenDto(niveau, 0.0, 3, inzet))
    }

    route("GET", "api/dagquiz/vraag") {
        val niveau = request.requestUrl!!.queryParameter("niveau").orEmpty()
        val (scherp, inzet) = backend.games.scherpgesteld[lid!!.id] ?: return@route fout(409, "Niet scherpgesteld")
        if (scherp != niveau) return@route fout(409, "Niet scherpgesteld")
        val vraag = backend.games.dagvragen.getValue(niveau)
        json(DagquizVraagDto(niveau, vraag.tekst, vraag.opties, vraagId(niveau), true, 0.0, BASISPUNTEN.getValue(niveau), inzet))
    }

    route("POST", "api/dagquiz/antwoord") {
        val v = inhoud<DagquizAntwoordRequest>()
        if (backend.vandaag(lid!!).afgerond) return@route fout(409, "al_afgerond")
        val (scherp, inzet) = backend.games.scherpgesteld.remove(lid.id) ?: return@route fout(409, "Niet scherpgesteld")
        if (scherp != v.niveau) return@route fout(409, "Niet scherpgesteld")
        val vraag = backend.games.dagvragen.getValue(v.niveau)
        val correct = v.gekozenIndex == vraag.juist
        // A stake doubles a right answer; a wrong one costs half of what was earned that day.
        val punten = when {
            correct -> BASISPUNTEN.getValue(v.niveau) * (if (inzet) INZET_FACTOR else 1)
            inzet -> -(backend.dagPunten(lid.id) / 2)
            else -> 0
        }
        backend.games.dagAntwoorden.getOrPut(lid.id) { mutableListOf() } +=
            DagquizAntwoordDetailDto(v.niveau, vraag.tekst, vraag.opties[vraag.juist], correct, punten, vraagId(v.niveau))
        val na = backend.vandaag(lid)
        json(DagquizAntwoordResultDto(correct, vraag.juist, vraag.opties[vraag.juist], punten, 1.0, na.volgendNiveau, na.afgerond))
    }

    route("GET", "api/dagquiz/uitslag") {
        val antwoorden = backend.games.dagAntwoorden[lid!!.id].orEmpty()
        if (antwoorden.isEmpty()) return@route fout(404, "Nog niet gespeeld")
        val vandaag = backend.vandaag(lid)
        json(DagquizUitslagDto(
            datum = vandaag.datum, nummer = vandaag.nummer, punten = backend.dagPunten(lid.id),
            aantalGoed = antwoorden.count { it.correct }, seconden = antwoorden.size.toDouble(),
            vakjes = antwoorden.map { if (it.correct) "🟩" else "🟥" }, inzet = false,
            deelkaart = "Dagquiz #${vandaag.nummer}: ${antwoorden.joinToString("") { if (it.correct) "🟩" else "🟥" }}",
            snellerDanProcent = 0, beterDanProcent = 0, spelersVandaag = vandaag.spelersVandaag,
            streak = vandaag.streak, antwoorden = antwoorden,
        ))
    }

    route("POST", "api/dagquiz/melden") {
        val v = inhoud<DagquizMeldenRequest>()
        if (!backend.games.meldingen.add(lid!!.id to v.vraagId)) return@route fout(409, "Al gemeld")
        json(OkResponse())
    }

    route("GET", "api/dagquiz/klassement") {
        val periode = request.requestUrl!!.queryParameter("periode").orEmpty()
        val stand = backend.games.dagAntwoorden.filter { it.value.isNotEmpty() }.keys
            .sortedByDescending { backend.dagPunten(it) }
            .mapIndexed { i, id ->
                val a = backend.games.dagAntwoorden.getValue(id)
                DagquizKlassementRijDto(i + 1, id, backend.leden.first { it.id == id }.naam, backend.dagPunten(id),
                    a.count { it.correct }, a.size.toDouble(), 1, if (a.all { it.correct }) 1 else 0)
            }
        json(DagquizKlassementDto(periode, stand))
    }
}
