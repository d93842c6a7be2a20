/*
 * Declares the HTTP contract between the app and its backend as a Retrofit interface. Every member
 * is a suspending call whose annotation fixes the HTTP method and a relative path under api/. Its
 * parameters become path segments, query keys, a header, a JSON body or multipart parts. A
 * Retrofit instance built elsewhere turns the interface into a proxy, and the converter set on
 * that instance serializes the request DTOs and raw JsonObject bodies and parses the response
 * types. The members share no state, but the chunked chat upload needs its calls in order: start,
 * then optional HEAD, then PATCH chunks, then finalize or delete.
 */
package nl.wellevik.kampvuur.network

import kotlinx.serialization.json.JsonObject

import nl.wellevik.kampvuur.network.dto.AccountNotificationsDto
import nl.wellevik.kampvuur.network.dto.ActivityCounterToggleRequest
import nl.wellevik.kampvuur.network.dto.ActivityEventDto
import nl.wellevik.kampvuur.network.dto.ActivityReadStateDto
import nl.wellevik.kampvuur.network.dto.AddTagRequest
import nl.wellevik.kampvuur.network.dto.AddTrackRequest
import nl.wellevik.kampvuur.network.dto.AddTrackResponseDto
import nl.wellevik.kampvuur.network.dto.AddTrackToPlaylistRequest
import nl.wellevik.kampvuur.network.dto.AgendaAbonnementenDto
import nl.wellevik.kampvuur.network.dto.AgendaBronDto
import nl.wellevik.kampvuur.network.dto.AgendaVinkjeRequest
import nl.wellevik.kampvuur.network.dto.AlbumFotoOut
import nl.wellevik.kampvuur.network.dto.AlbumFotoPatchIn
import nl.wellevik.kampvuur.network.dto.AlbumIn
import nl.wellevik.kampvuur.network.dto.AlbumLidOut
import nl.wellevik.kampvuur.network.dto.AlbumLidToevoegenIn
import nl.wellevik.kampvuur.network.dto.AlbumLidmaatschapIn
import nl.wellevik.kampvuur.network.dto.AlbumLidmaatschapOut
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.network.dto.AlbumPatchIn
import nl.wellevik.kampvuur.network.dto.AlleSluimerDto
import nl.wellevik.kampvuur.network.dto.AnnounceRequest
import nl.wellevik.kampvuur.network.dto.AnnounceResponse
import nl.wellevik.kampvuur.network.dto.AppVersieStatusDto
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.AvatarResponseDto
import nl.wellevik.kampvuur.network.dto.BadgeCatalogResponseDto
import nl.wellevik.kampvuur.network.dto.BotChannelsUpdateRequest
import nl.wellevik.kampvuur.network.dto.BotCreateRequest
import nl.wellevik.kampvuur.network.dto.BotCreated
import nl.wellevik.kampvuur.network.dto.BotOut
import nl.wellevik.kampvuur.network.dto.BotProfileDto
import nl.wellevik.kampvuur.network.dto.BotRechtDto
import nl.wellevik.kampvuur.network.dto.BotRechtenUpdateRequest
import nl.wellevik.kampvuur.network.dto.ChannelBeslotenRequest
import nl.wellevik.kampvuur.network.dto.ChannelCreateRequest
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.ChannelLedenDto
import nl.wellevik.kampvuur.network.dto.ChannelLidToevoegenRequest
import nl.wellevik.kampvuur.network.dto.ChannelLidmaatschapDto
import nl.wellevik.kampvuur.network.dto.ChannelLidmaatschapRequest
import nl.wellevik.kampvuur.network.dto.ChannelNotificationsDto
import nl.wellevik.kampvuur.network.dto.ChannelNotificationsUpdateRequest
import nl.wellevik.kampvuur.network.dto.ChatDeliveriesReportRequest
import nl.wellevik.kampvuur.network.dto.ChatDeliveriesReportResponse
import nl.wellevik.kampvuur.network.dto.ChatEditRequest
import nl.wellevik.kampvuur.network.dto.ChatGedeeldItemDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDeliveriesDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.ChatPollCreateRequest
import nl.wellevik.kampvuur.network.dto.ChatPollDto
import nl.wellevik.kampvuur.network.dto.ChatPollReopenRequest
import nl.wellevik.kampvuur.network.dto.ChatPollVoteRequest
import nl.wellevik.kampvuur.network.dto.ChatReactionDto
import nl.wellevik.kampvuur.network.dto.ChatReactionRequest
import nl.wellevik.kampvuur.network.dto.ChatSeenRequest
import nl.wellevik.kampvuur.network.dto.ChatSeenResponse
import nl.wellevik.kampvuur.network.dto.ChatSendRequest
import nl.wellevik.kampvuur.network.dto.ChatZoekTrefferDto
import nl.wellevik.kampvuur.network.dto.CreatePlaylistRequest
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordRequest
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordResultDto
import nl.wellevik.kampvuur.network.dto.DagquizKlassementDto
import nl.wellevik.kampvuur.network.dto.DagquizMeldenRequest
import nl.wellevik.kampvuur.network.dto.DagquizOnderlingDto
import nl.wellevik.kampvuur.network.dto.DagquizScherpstellenDto
import nl.wellevik.kampvuur.network.dto.DagquizUitslagDto
import nl.wellevik.kampvuur.network.dto.DagquizVandaagDto
import nl.wellevik.kampvuur.network.dto.DagquizVraagDto
import nl.wellevik.kampvuur.network.dto.DatePollCreateRequest
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollOptionTimeUpdateRequest
import nl.wellevik.kampvuur.network.dto.DmBerichtBewerkIn
import nl.wellevik.kampvuur.network.dto.DmBerichtIn
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmBijlageOut
import nl.wellevik.kampvuur.network.dto.DmDempingDto
import nl.wellevik.kampvuur.network.dto.DmGelezenIn
import nl.wellevik.kampvuur.network.dto.DmGelezenOut
import nl.wellevik.kampvuur.network.dto.DmGesprekOut
import nl.wellevik.kampvuur.network.dto.DmKluisIn
import nl.wellevik.kampvuur.network.dto.DmKluisOut
import nl.wellevik.kampvuur.network.dto.DmKoppelPakketIn
import nl.wellevik.kampvuur.network.dto.DmKoppelStartIn
import nl.wellevik.kampvuur.network.dto.DmKoppelStatusOut
import nl.wellevik.kampvuur.network.dto.DmKoppelingOut
import nl.wellevik.kampvuur.network.dto.DmLidSleutelsOut
import nl.wellevik.kampvuur.network.dto.DmMijnStatusOut
import nl.wellevik.kampvuur.network.dto.DmReactieIn
import nl.wellevik.kampvuur.network.dto.DmSleutelIn
import nl.wellevik.kampvuur.network.dto.DmSleutelOut
import nl.wellevik.kampvuur.network.dto.EventCreateRequest
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.EventInviteRequest
import nl.wellevik.kampvuur.network.dto.EventRsvpRequest
import nl.wellevik.kampvuur.network.dto.EventUpdateRequest
import nl.wellevik.kampvuur.network.dto.F1SessiesOut
import nl.wellevik.kampvuur.network.dto.FailedDownloadDto
import nl.wellevik.kampvuur.network.dto.GameActivityMemberDto
import nl.wellevik.kampvuur.network.dto.GameActivityRequest
import nl.wellevik.kampvuur.network.dto.GameActivityStatusDto
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto
import nl.wellevik.kampvuur.network.dto.GameLibraryCreateRequest
import nl.wellevik.kampvuur.network.dto.GameLibraryDto
import nl.wellevik.kampvuur.network.dto.GameLibraryOwnershipRequest
import nl.wellevik.kampvuur.network.dto.GameLibraryPlatformsDto
import nl.wellevik.kampvuur.network.dto.GameSessionCreateRequest
import nl.wellevik.kampvuur.network.dto.GameSessionDto
import nl.wellevik.kampvuur.network.dto.GameStatsDto
import nl.wellevik.kampvuur.network.dto.GesprekDto
import nl.wellevik.kampvuur.network.dto.GesprekFavorietDto
import nl.wellevik.kampvuur.network.dto.GesprekFavorietRequest
import nl.wellevik.kampvuur.network.dto.GiphyPickRequest
import nl.wellevik.kampvuur.network.dto.GiphySearchResultDto
import nl.wellevik.kampvuur.network.dto.KaartFotoDto
import nl.wellevik.kampvuur.network.dto.KaartPlekDto
import nl.wellevik.kampvuur.network.dto.KaartPlekIn
import nl.wellevik.kampvuur.network.dto.KeuzeAntwoordDto
import nl.wellevik.kampvuur.network.dto.KeuzeAntwoordRequest
import nl.wellevik.kampvuur.network.dto.LanAttendanceAutoRequest
import nl.wellevik.kampvuur.network.dto.LanAttendanceDto
import nl.wellevik.kampvuur.network.dto.LanAttendanceRequest
import nl.wellevik.kampvuur.network.dto.LanFragmentDto
import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.LanPartyCreateRequest
import nl.wellevik.kampvuur.network.dto.LanPartyDto
import nl.wellevik.kampvuur.network.dto.LanPartyUpdateRequest
import nl.wellevik.kampvuur.network.dto.LanPracticalDto
import nl.wellevik.kampvuur.network.dto.LanPracticalUpdateRequest
import nl.wellevik.kampvuur.network.dto.LanQuoteCreateRequest
import nl.wellevik.kampvuur.network.dto.LanQuoteDto
import nl.wellevik.kampvuur.network.dto.LanQuoteRevisionDto
import nl.wellevik.kampvuur.network.dto.LanQuoteUpdateRequest
import nl.wellevik.kampvuur.network.dto.LanUpcomingDto
import nl.wellevik.kampvuur.network.dto.ListeningHistoryDto
import nl.wellevik.kampvuur.network.dto.ListeningHistoryUpdateRequest
import nl.wellevik.kampvuur.network.dto.LocationMemberDto
import nl.wellevik.kampvuur.network.dto.LocationModeRequest
import nl.wellevik.kampvuur.network.dto.LocationRefreshDto
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import nl.wellevik.kampvuur.network.dto.LocationUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.network.dto.MemberAdminUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberBadgesDto
import nl.wellevik.kampvuur.network.dto.MemberCreateOut
import nl.wellevik.kampvuur.network.dto.MemberCreateRequest
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.MemberPasswordResetOut
import nl.wellevik.kampvuur.network.dto.MemberPreferencesDto
import nl.wellevik.kampvuur.network.dto.MemberPreferencesUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberRoleUpdateRequest
import nl.wellevik.kampvuur.network.dto.MentionsUnreadDto
import nl.wellevik.kampvuur.network.dto.MonthlyStatsDto
import nl.wellevik.kampvuur.network.dto.NewBadgesDto
import nl.wellevik.kampvuur.network.dto.NotificationAbonneesDto
import nl.wellevik.kampvuur.network.dto.NotificationSoortenResponse
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.OnThisDayEntryDto
import nl.wellevik.kampvuur.network.dto.PasswordLoginRequest
import nl.wellevik.kampvuur.network.dto.PendingTrackDto
import nl.wellevik.kampvuur.network.dto.PlaatsZoekDto
import nl.wellevik.kampvuur.network.dto.PlayIdResponse
import nl.wellevik.kampvuur.network.dto.PlaylistDto
import nl.wellevik.kampvuur.network.dto.PollDto
import nl.wellevik.kampvuur.network.dto.PushAudienceDto
import nl.wellevik.kampvuur.network.dto.PushSubscribeRequest
import nl.wellevik.kampvuur.network.dto.PushSubscribeResponseDto
import nl.wellevik.kampvuur.network.dto.QueueDto
import nl.wellevik.kampvuur.network.dto.QuietHoursDto
import nl.wellevik.kampvuur.network.dto.QuietHoursUpdateRequest
import nl.wellevik.kampvuur.network.dto.QuizAnswerRequest
import nl.wellevik.kampvuur.network.dto.QuizAnswerResultDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionDto
import nl.wellevik.kampvuur.network.dto.QuizReadyDto
import nl.wellevik.kampvuur.network.dto.RoomDto
import nl.wellevik.kampvuur.network.dto.RoomStateRequest
import nl.wellevik.kampvuur.network.dto.SamenvattingOut
import nl.wellevik.kampvuur.network.dto.SeedRequest
import nl.wellevik.kampvuur.network.dto.SelectBadgeRequestDto
import nl.wellevik.kampvuur.network.dto.SelectBadgeResponseDto
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.network.dto.SetPasswordRequest
import nl.wellevik.kampvuur.network.dto.ShowcaseRequestDto
import nl.wellevik.kampvuur.network.dto.ShowcaseResponseDto
import nl.wellevik.kampvuur.network.dto.SluimerUpdateRequest
import nl.wellevik.kampvuur.network.dto.SpoilerwachtActiefRequest
import nl.wellevik.kampvuur.network.dto.SpoilerwachtDto
import nl.wellevik.kampvuur.network.dto.StartPlayRequest
import nl.wellevik.kampvuur.network.dto.StatsDto
import nl.wellevik.kampvuur.network.dto.TagCatalogDto
import nl.wellevik.kampvuur.network.dto.TagRevisionDto
import nl.wellevik.kampvuur.network.dto.TagsDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.network.dto.TrackHistoryEntryDto
import nl.wellevik.kampvuur.network.dto.TrackNameRequest
import nl.wellevik.kampvuur.network.dto.TrackPhotoDto
import nl.wellevik.kampvuur.network.dto.UpdateDisplayNameRequest
import nl.wellevik.kampvuur.network.dto.UpdateDisplayNameResponse
import nl.wellevik.kampvuur.network.dto.UpdatePlayRequest
import nl.wellevik.kampvuur.network.dto.UploadFinalizeRequest
import nl.wellevik.kampvuur.network.dto.UploadStartRequest
import nl.wellevik.kampvuur.network.dto.UploadStartResponse
import nl.wellevik.kampvuur.network.dto.VerjaardagenOut
import nl.wellevik.kampvuur.network.dto.VoiceChannelDto
import nl.wellevik.kampvuur.network.dto.VoicePresenceDto
import nl.wellevik.kampvuur.network.dto.VoiceTokenDto
import nl.wellevik.kampvuur.network.dto.WensBezoekResponse
import nl.wellevik.kampvuur.network.dto.WensCreateRequest
import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.network.dto.WensHeropenRequest
import nl.wellevik.kampvuur.network.dto.WensKeuzesOut
import nl.wellevik.kampvuur.network.dto.WensNieuwsOut
import nl.wellevik.kampvuur.network.dto.WensOut
import nl.wellevik.kampvuur.network.dto.WensOverzichtOut
import nl.wellevik.kampvuur.network.dto.WensPatchRequest
import nl.wellevik.kampvuur.network.dto.WensReactieRequest
import nl.wellevik.kampvuur.network.dto.WensStatusRequest
import nl.wellevik.kampvuur.network.dto.WensStemRequest
import nl.wellevik.kampvuur.network.dto.WensVolgordeRequest
import nl.wellevik.kampvuur.network.dto.WifiNetworkDto
import nl.wellevik.kampvuur.network.dto.WifiNetworkRequest
import nl.wellevik.kampvuur.network.dto.YearlyStatsDto
import nl.wellevik.kampvuur.network.dto.YoutubeSearchResponseDto

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface RetrofitApi {
    /**
     * Shares api/session with loginWithPassword (POST) and logout (DELETE), so only the HTTP
     * method tells these three apart. Keep the annotations distinct when editing any of them.
     */
    @GET("api/session")
    suspend fun getSession(): SessionDto

    /**
     * The converter writes PasswordLoginRequest into the JSON body. A rejected login does not come
     * back as a SessionDto: it arrives as a thrown HttpException, because any non-2xx status is
     * thrown.
     */
    @POST("api/session")
    suspend fun loginWithPassword(@Body body: PasswordLoginRequest): SessionDto

    @DELETE("api/session")
    suspend fun logout(): OkResponse

    @POST("api/session/logout-everywhere")
    suspend fun logoutEverywhere(): OkResponse

    @POST("api/session/password")
    suspend fun setPassword(@Body body: SetPasswordRequest): OkResponse

    /**
     * Returns the whole list in one reply. No paging keys are declared here, unlike getActivity,
     * getChatMessages or getDmBerichten.
     */
    @GET("api/tracks")
    suspend fun getTracks(): List<TrackDto>

    @GET("api/tracks/queue")
    suspend fun getQueue(): QueueDto

    @GET("api/tracks/history")
    suspend fun getHistory(): List<TrackHistoryEntryDto>

    @GET("api/tracks/on-this-day")
    suspend fun getOnThisDay(): List<OnThisDayEntryDto>

    /**
     * vote and unvote use the same api/tracks/{id}/vote path and differ only by POST versus
     * DELETE. Both return a TrackDto rather than an OkResponse, so the caller gets the track back
     * from either.
     */
    @POST("api/tracks/{id}/vote")
    suspend fun vote(@Path("id") id: Int): TrackDto

    /**
     * The emoji becomes a path segment. Retrofit percent-encodes it as UTF-8, and it also encodes
     * any '/' or '%' inside, so the value cannot split the path into extra segments. A value of
     * exactly '.' or '..' is rejected with IllegalArgumentException before any request is sent.
     */
    @POST("api/tracks/{id}/reactions/{emoji}")
    suspend fun toggleReaction(@Path("id") id: Int, @Path("emoji") emoji: String): TrackDto

    @DELETE("api/tracks/{id}/vote")
    suspend fun unvote(@Path("id") id: Int): TrackDto

    /**
     * title and artist_name go out as named text parts. A null artistName makes Retrofit skip that
     * part entirely, leaving only title and the file in the form. The file part has no name in its
     * annotation because a MultipartBody.Part carries its own Content-Disposition, built by the
     * caller.
     */
    @Multipart
    @POST("api/tracks/upload")
    suspend fun uploadTrack(
        @Part("title") title: RequestBody,
        @Part("artist_name") artistName: RequestBody?,
        @Part file: MultipartBody.Part,
    ): TrackDto

    /**
     * Uses the same multipart form shape as uploadTrack but carries only the file part. The target
     * track comes from the path id, not from a form field.
     */
    @Multipart
    @POST("api/tracks/{id}/archive-upload")
    suspend fun archiveUploadTrack(
        @Path("id") id: Int,
        @Part file: MultipartBody.Part,
    ): TrackDto

    @GET("api/tracks/failed-downloads")
    suspend fun getFailedDownloads(): List<FailedDownloadDto>

    /**
     * q is required. Retrofit encodes it as a query value, so a search such as "a b&c" reaches the
     * server as one q parameter and does not split at the '&'.
     */
    @GET("api/tracks/youtube/search")
    suspend fun searchYoutube(@Query("q") q: String): YoutubeSearchResponseDto

    @GET("api/tracks/pending")
    suspend fun getPendingTracks(): List<PendingTrackDto>

    /**
     * The Kotlin parameter and the path template both use pendingId. Renaming one without the
     * other breaks the binding, and the call fails when it is first made.
     */
    @DELETE("api/tracks/pending/{pendingId}")
    suspend fun cancelPendingTrack(@Path("pendingId") pendingId: Int): OkResponse

    /**
     * Unlike uploadTrack, which sends a file and gets a TrackDto, this call sends only a JSON
     * AddTrackRequest and gets an AddTrackResponseDto.
     */
    @POST("api/tracks")
    suspend fun addTrack(@Body body: AddTrackRequest): AddTrackResponseDto

    @POST("api/tracks/{id}/boost")
    suspend fun boostTrack(@Path("id") id: Int): TrackDto

    @POST("api/tracks/{id}/demote")
    suspend fun demoteTrack(@Path("id") id: Int): TrackDto

    /**
     * Shares api/tracks/{id} with deleteTrack; PATCH versus DELETE decides which action the server
     * performs.
     */
    @PATCH("api/tracks/{id}")
    suspend fun renameTrack(@Path("id") id: Int, @Body body: TrackNameRequest): TrackDto

    @POST("api/tracks/{id}/tags")
    suspend fun addTag(@Path("id") id: Int, @Body body: AddTagRequest): TrackDto

    /**
     * The tag travels as a path segment, so it is encoded the same way as the emoji in
     * toggleReaction. For example, "rock/pop" is sent as rock%2Fpop and stays a single segment.
     */
    @DELETE("api/tracks/{id}/tags/{tag}")
    suspend fun removeTag(@Path("id") id: Int, @Path("tag") tag: String): TrackDto

    /**
     * This call reads api/tracks/tags/all into a TagsDto. getTagCatalog reads api/tags/all into a
     * TagCatalogDto, and getTagRevision reads api/tags/revisie into a TagRevisionDto. These are
     * three separate endpoints with three separate types.
     */
    @GET("api/tracks/tags/all")
    suspend fun getAllTags(): TagsDto

    @GET("api/tags/all")
    suspend fun getTagCatalog(): TagCatalogDto

    @GET("api/tags/revisie")
    suspend fun getTagRevision(): TagRevisionDto

    @POST("api/push/announce")
    suspend fun announcePush(@Body body: AnnounceRequest): AnnounceResponse

    @GET("api/push/audience")
    suspend fun getPushAudience(): PushAudienceDto

    /**
     * subscribePush and unsubscribePush share api/push/subscribe. The POST carries a JSON body;
     * the DELETE carries none.
     */
    @POST("api/push/subscribe")
    suspend fun subscribePush(@Body body: PushSubscribeRequest): PushSubscribeResponseDto

    /**
     * The endpoint string goes in the query because this DELETE has no body. It is URL-encoded, so
     * a full URL that holds its own '?' or '&' still arrives as one endpoint value.
     */
    @DELETE("api/push/subscribe")
    suspend fun unsubscribePush(@Query("endpoint") endpoint: String): OkResponse

    @DELETE("api/tracks/{id}")
    suspend fun deleteTrack(@Path("id") id: Int): OkResponse

    @DELETE("api/tracks/{id}/photos/{photoId}")
    suspend fun deleteTrackPhoto(@Path("id") trackId: Int, @Path("photoId") photoId: Int): OkResponse

    /**
     * A null caption leaves the caption part out.
     */
    @Multipart
    @POST("api/tracks/{id}/photos")
    suspend fun uploadTrackPhoto(
        @Path("id") trackId: Int,
        @Part file: MultipartBody.Part,
        @Part("caption") caption: RequestBody?,
    ): TrackPhotoDto

    /**
     * trackId fills the {id} template, the same binding as in deleteTrackPhoto.
     */
    @GET("api/tracks/{id}/photos")
    suspend fun getTrackPhotos(@Path("id") trackId: Int): List<TrackPhotoDto>

    /**
     * SeedRequest is the only body sent in the queue group. reshuffleQueue and the four
     * personal-queue moves send empty bodies.
     */
    @POST("api/tracks/queue/seed")
    suspend fun adoptQueueSeed(@Body body: SeedRequest): OkResponse

    @POST("api/tracks/queue/reshuffle")
    suspend fun reshuffleQueue(): OkResponse

    /**
     * The four personal-queue moves share one shape: a POST to api/tracks/{id}/personal-queue/
     * plus a direction word, with an empty body. Each reply is an OkResponse that carries no
     * queue, so the new order has to be read with another call such as getQueue.
     */
    @POST("api/tracks/{id}/personal-queue/up")
    suspend fun moveUp(@Path("id") id: Int): OkResponse

    @POST("api/tracks/{id}/personal-queue/down")
    suspend fun moveDown(@Path("id") id: Int): OkResponse

    @POST("api/tracks/{id}/personal-queue/top")
    suspend fun moveToTop(@Path("id") id: Int): OkResponse

    @POST("api/tracks/{id}/personal-queue/bottom")
    suspend fun moveToBottom(@Path("id") id: Int): OkResponse

    @GET("api/playlists")
    suspend fun getPlaylists(): List<PlaylistDto>

    @POST("api/playlists")
    suspend fun createPlaylist(@Body body: CreatePlaylistRequest): PlaylistDto

    @DELETE("api/playlists/{id}")
    suspend fun deletePlaylist(@Path("id") id: Int): OkResponse

    @GET("api/playlists/{id}/tracks")
    suspend fun getPlaylistTracks(@Path("id") id: Int): List<TrackDto>

    /**
     * Adding a track to a playlist and removing one both answer with a List<TrackDto> rather than
     * a PlaylistDto.
     */
    @POST("api/playlists/{id}/tracks")
    suspend fun addTrackToPlaylist(@Path("id") id: Int, @Body body: AddTrackToPlaylistRequest): List<TrackDto>

    /**
     * The playlist id fills {id} and the track id fills {trackId}. Swapping the two Int arguments
     * still compiles but addresses a different playlist and track.
     */
    @DELETE("api/playlists/{id}/tracks/{trackId}")
    suspend fun removeTrackFromPlaylist(
        @Path("id") id: Int,
        @Path("trackId") trackId: Int,
    ): List<TrackDto>

    @GET("api/lan/queue")
    suspend fun getLanQueue(): List<TrackDto>

    /**
     * The literal me segment and the {member_id} template below are separate paths. memberId is an
     * Int, so updateMemberAdmin can never produce the me path.
     */
    @PATCH("api/members/me")
    suspend fun updateDisplayName(@Body body: UpdateDisplayNameRequest): UpdateDisplayNameResponse

    /**
     * The single unnamed part must carry its own form name and filename, as in uploadTrack.
     */
    @Multipart
    @POST("api/members/me/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): AvatarResponseDto

    @GET("api/members")
    suspend fun getMembers(): List<MemberOut>

    /**
     * Returns MemberAdminOut entries, the same type that updateMemberAdmin, updateMemberRole,
     * disableMember and enableMember return for a single member.
     */
    @GET("api/members/admin")
    suspend fun getMembersAdmin(): List<MemberAdminOut>

    @POST("api/members")
    suspend fun createMember(@Body body: MemberCreateRequest): MemberCreateOut

    @PATCH("api/members/{member_id}")
    suspend fun updateMemberAdmin(
        @Path("member_id") memberId: Int,
        @Body body: MemberAdminUpdateRequest,
    ): MemberAdminOut

    @PATCH("api/members/{member_id}/role")
    suspend fun updateMemberRole(
        @Path("member_id") memberId: Int,
        @Body body: MemberRoleUpdateRequest,
    ): MemberAdminOut

    /**
     * disableMember and enableMember are bodiless POSTs. Only the last path word differs between
     * them.
     */
    @POST("api/members/{member_id}/disable")
    suspend fun disableMember(@Path("member_id") memberId: Int): MemberAdminOut

    @POST("api/members/{member_id}/enable")
    suspend fun enableMember(@Path("member_id") memberId: Int): MemberAdminOut

    /**
     * An empty-body POST whose reply is a MemberPasswordResetOut rather than an OkResponse.
     */
    @POST("api/members/{member_id}/password-reset")
    suspend fun resetMemberPassword(@Path("member_id") memberId: Int): MemberPasswordResetOut

    /**
     * getMyDetails, getMemberDetailsList and getMemberDetails read api/members/me/details,
     * api/members/details and api/members/{member_id}/details. All three return MemberDetailsOut,
     * the list call as a List.
     */
    @GET("api/members/me/details")
    suspend fun getMyDetails(): MemberDetailsOut

    @GET("api/members/details")
    suspend fun getMemberDetailsList(): List<MemberDetailsOut>

    @GET("api/members/{member_id}/details")
    suspend fun getMemberDetails(@Path("member_id") memberId: Int): MemberDetailsOut

    /**
     * Takes a raw JsonObject instead of a DTO, so the request holds exactly the keys the caller
     * puts in it. A key left out is absent from the body, while a key set to JsonNull is sent as
     * null. patchChannel, convertDatePollToEvent and wijzigKaartPlek follow the same pattern.
     */
    @PATCH("api/members/me/details")
    suspend fun patchMyDetails(@Body body: JsonObject): MemberDetailsOut

    @DELETE("api/members/me/details")
    suspend fun deleteMyDetails(): OkResponse

    @GET("api/members/me/listening-history")
    suspend fun getListeningHistory(): ListeningHistoryDto

    /**
     * This PUT returns the same ListeningHistoryDto type that getListeningHistory reads.
     * setQuietHours returns QuietHoursDto in the same way.
     */
    @PUT("api/members/me/listening-history")
    suspend fun setListeningHistory(@Body body: ListeningHistoryUpdateRequest): ListeningHistoryDto

    @GET("api/members/me/quiet-hours")
    suspend fun getQuietHours(): QuietHoursDto

    @PUT("api/members/me/quiet-hours")
    suspend fun setQuietHours(@Body body: QuietHoursUpdateRequest): QuietHoursDto

    /**
     * Uses a typed PATCH body, unlike patchMyDetails. The converter's settings decide how null
     * fields of MemberPreferencesUpdateRequest are written.
     */
    @PATCH("api/members/me/preferences")
    suspend fun updateMemberPreferences(@Body body: MemberPreferencesUpdateRequest): MemberPreferencesDto

    @GET("api/channels")
    suspend fun getChannels(): List<ChannelDto>

    @POST("api/channels")
    suspend fun createChannel(@Body body: ChannelCreateRequest): ChannelDto

    /**
     * The channel id goes in the path and the changed fields go in a free-form JsonObject, as in
     * patchMyDetails.
     */
    @PATCH("api/channels/{id}")
    suspend fun patchChannel(
        @Path("id") id: Int,
        @Body body: JsonObject,
    ): ChannelDto

    @DELETE("api/channels/{id}")
    suspend fun deleteChannel(@Path("id") id: Int): OkResponse

    /**
     * PUT on the besloten sub-path returns the whole ChannelDto rather than only the flag.
     */
    @PUT("api/channels/{id}/besloten")
    suspend fun zetChannelBesloten(
        @Path("id") id: Int,
        @Body body: ChannelBeslotenRequest,
    ): ChannelDto

    /**
     * getChannelLeden returns a ChannelLedenDto. voegChannelLidToe, zetChannelLidmaatschap and
     * verwijderChannelLid each return a ChannelLidmaatschapDto.
     */
    @GET("api/channels/{id}/leden")
    suspend fun getChannelLeden(@Path("id") id: Int): ChannelLedenDto

    @POST("api/channels/{id}/leden")
    suspend fun voegChannelLidToe(
        @Path("id") id: Int,
        @Body body: ChannelLidToevoegenRequest,
    ): ChannelLidmaatschapDto

    /**
     * The path holds only the channel id and no member id; whose membership changes is decided by
     * the request body and the server.
     */
    @PUT("api/channels/{id}/lidmaatschap")
    suspend fun zetChannelLidmaatschap(
        @Path("id") id: Int,
        @Body body: ChannelLidmaatschapRequest,
    ): ChannelLidmaatschapDto

    /**
     * The channel fills {id} and the member fills {memberId}. Both are Int, so the order of the
     * arguments matters.
     */
    @DELETE("api/channels/{id}/leden/{memberId}")
    suspend fun verwijderChannelLid(
        @Path("id") id: Int,
        @Path("memberId") memberId: Int,
    ): ChannelLidmaatschapDto

    /**
     * getSpoilerwacht, zetSpoilerwacht and bevestigSpoilerwacht all answer with a SpoilerwachtDto.
     * The confirming POST sends an empty body.
     */
    @GET("api/channels/{id}/spoilerwacht")
    suspend fun getSpoilerwacht(@Path("id") id: Int): SpoilerwachtDto

    @PUT("api/channels/{id}/spoilerwacht")
    suspend fun zetSpoilerwacht(
        @Path("id") id: Int,
        @Body body: SpoilerwachtActiefRequest,
    ): SpoilerwachtDto

    @POST("api/channels/{id}/spoilerwacht/bevestigen")
    suspend fun bevestigSpoilerwacht(@Path("id") id: Int): SpoilerwachtDto

    @GET("api/channels/{id}/notifications")
    suspend fun getChannelNotifications(@Path("id") id: Int): ChannelNotificationsDto

    /**
     * Sends a ChannelNotificationsUpdateRequest; updateAccountNotifications sends the same request
     * type to api/notifications/voorkeuren.
     */
    @PUT("api/channels/{id}/notifications")
    suspend fun updateChannelNotifications(
        @Path("id") id: Int,
        @Body body: ChannelNotificationsUpdateRequest,
    ): ChannelNotificationsDto

    /**
     * soort is a String path segment, encoded the same way as tags and emoji.
     */
    @GET("api/channels/{id}/notifications/abonnees/{soort}")
    suspend fun getNotificationAbonnees(
        @Path("id") id: Int,
        @Path("soort") soort: String,
    ): NotificationAbonneesDto

    /**
     * Reuses the channel request type for the account-wide setting but answers with an
     * AccountNotificationsDto instead of a ChannelNotificationsDto.
     */
    @PUT("api/notifications/voorkeuren")
    suspend fun updateAccountNotifications(@Body body: ChannelNotificationsUpdateRequest): AccountNotificationsDto

    @GET("api/notifications/voorkeuren")
    suspend fun getAccountNotifications(): AccountNotificationsDto

    @GET("api/notifications/soorten")
    suspend fun getNotificationSoorten(): NotificationSoortenResponse

    /**
     * The channel-level sluimer calls return the channel's ChannelNotificationsDto. The
     * account-wide calls at api/notifications/sluimer return AlleSluimerDto. Both PUTs take the
     * same SluimerUpdateRequest.
     */
    @PUT("api/channels/{id}/notifications/sluimer")
    suspend fun updateChannelSluimer(
        @Path("id") id: Int,
        @Body body: SluimerUpdateRequest,
    ): ChannelNotificationsDto

    /**
     * Clears sluimer for one channel with a bodiless DELETE and returns the channel's notification
     * state.
     */
    @DELETE("api/channels/{id}/notifications/sluimer")
    suspend fun deleteChannelSluimer(@Path("id") id: Int): ChannelNotificationsDto

    @GET("api/notifications/sluimer")
    suspend fun getAlleSluimer(): AlleSluimerDto

    @PUT("api/notifications/sluimer")
    suspend fun updateAlleSluimer(@Body body: SluimerUpdateRequest): AlleSluimerDto

    /**
     * The account-wide counterpart of deleteChannelSluimer. It returns AlleSluimerDto.
     */
    @DELETE("api/notifications/sluimer")
    suspend fun deleteAlleSluimer(): AlleSluimerDto

    @GET("api/wensen/keuzes")
    suspend fun getWensenKeuzes(): WensKeuzesOut

    @GET("api/dagquiz/vandaag")
    suspend fun getDagquizVandaag(): DagquizVandaagDto

    /**
     * niveau is a required String query key here. The samenvatting calls also use a niveau key,
     * but there it is an optional Int.
     */
    @GET("api/dagquiz/vraag")
    suspend fun getDagquizVraag(@Query("niveau") niveau: String): DagquizVraagDto

    @POST("api/dagquiz/antwoord")
    suspend fun antwoordDagquiz(@Body body: DagquizAntwoordRequest): DagquizAntwoordResultDto

    /**
     * Query keys are added in parameter order, and null values are dropped.
     * getDagquizKlassement("x") requests api/dagquiz/klassement?periode=x. Adding dag = "d" and
     * limiet = 5 gives ?periode=x&dag=d&limiet=5.
     */
    @GET("api/dagquiz/klassement")
    suspend fun getDagquizKlassement(
        @Query("periode") periode: String,
        @Query("dag") dag: String? = null,
        @Query("limiet") limiet: Int? = null,
    ): DagquizKlassementDto

    /**
     * With dag left null, the call goes to the bare api/dagquiz/uitslag path.
     */
    @GET("api/dagquiz/uitslag")
    suspend fun getDagquizUitslag(@Query("dag") dag: String? = null): DagquizUitslagDto

    /**
     * Both keys are optional. tegen is an Int and periode is a String, and either can be sent
     * alone.
     */
    @GET("api/dagquiz/onderling")
    suspend fun getDagquizOnderling(
        @Query("tegen") tegen: Int? = null,
        @Query("periode") periode: String? = null,
    ): DagquizOnderlingDto

    /**
     * sleutel is a String path segment, so it is percent-encoded and cannot add path levels.
     */
    @POST("api/keuzes/{sleutel}")
    suspend fun beantwoordKeuze(
        @Path("sleutel") sleutel: String,
        @Body body: KeuzeAntwoordRequest,
    ): KeuzeAntwoordDto

    /**
     * A POST that carries its inputs as query keys and sends an empty body. The Boolean inzet is
     * written as "true" or "false", so the request is
     * api/dagquiz/scherpstellen?niveau=x&inzet=true.
     */
    @POST("api/dagquiz/scherpstellen")
    suspend fun scherpstelDagquiz(
        @Query("niveau") niveau: String,
        @Query("inzet") inzet: Boolean,
    ): DagquizScherpstellenDto

    @POST("api/dagquiz/melden")
    suspend fun meldDagquizVraag(@Body body: DagquizMeldenRequest): OkResponse

    @GET("api/wensen/overzicht")
    suspend fun getWensenOverzicht(): WensOverzichtOut

    /**
     * The Kotlin name regelsMax maps to the query key regels_max only because the annotation says
     * so. Renaming the Kotlin parameter does not change what is sent.
     */
    @GET("api/wensen/nieuws")
    suspend fun getWensenNieuws(@Query("regels_max") regelsMax: Int? = null): WensNieuwsOut

    @GET("api/wensen/changelog")
    suspend fun getWensenChangelog(): List<WensOut>

    /**
     * A bodiless POST that returns a WensBezoekResponse.
     */
    @POST("api/wensen/bezoek")
    suspend fun meldWensenBezoek(): WensBezoekResponse

    /**
     * All six filters are optional and dropped when null. For example, getWensen(status = "x",
     * archief = true) requests api/wensen?status=x&archief=true, and a call with no arguments
     * requests plain api/wensen.
     */
    @GET("api/wensen")
    suspend fun getWensen(
        @Query("soort") soort: String? = null,
        @Query("status") status: String? = null,
        @Query("onderdeel") onderdeel: String? = null,
        @Query("q") q: String? = null,
        @Query("sortering") sortering: String? = null,
        @Query("archief") archief: Boolean? = null,
    ): List<WensOut>

    /**
     * Returns WensDetailOut, the type that createWens, patchWens and nearly every single-wens
     * mutation below also return. deleteWens returns OkResponse instead.
     */
    @GET("api/wensen/{id}")
    suspend fun getWens(@Path("id") id: Int): WensDetailOut

    @POST("api/wensen")
    suspend fun createWens(@Body body: WensCreateRequest): WensDetailOut

    @PATCH("api/wensen/{id}")
    suspend fun patchWens(@Path("id") id: Int, @Body body: WensPatchRequest): WensDetailOut

    /**
     * zetWensStatus and heropenWens both carry a body. draaiWensTerug is a bodiless POST on the
     * same api/wensen/{id}/ prefix.
     */
    @POST("api/wensen/{id}/status")
    suspend fun zetWensStatus(@Path("id") id: Int, @Body body: WensStatusRequest): WensDetailOut

    @POST("api/wensen/{id}/heropenen")
    suspend fun heropenWens(@Path("id") id: Int, @Body body: WensHeropenRequest): WensDetailOut

    @POST("api/wensen/{id}/terugdraaien")
    suspend fun draaiWensTerug(@Path("id") id: Int): WensDetailOut

    @DELETE("api/wensen/{id}")
    suspend fun deleteWens(@Path("id") id: Int): OkResponse

    /**
     * The volgen, stem and ook-last-van endpoints each pair a PUT that sets the mark with a DELETE
     * on the same path that clears it. Only stemOpWens sends a body, and all six return
     * WensDetailOut.
     */
    @PUT("api/wensen/{id}/volgen")
    suspend fun volgWens(@Path("id") id: Int): WensDetailOut

    @DELETE("api/wensen/{id}/volgen")
    suspend fun ontvolgWens(@Path("id") id: Int): WensDetailOut

    @PUT("api/wensen/{id}/stem")
    suspend fun stemOpWens(@Path("id") id: Int, @Body body: WensStemRequest): WensDetailOut

    @DELETE("api/wensen/{id}/stem")
    suspend fun verwijderWensStem(@Path("id") id: Int): WensDetailOut

    @PUT("api/wensen/{id}/ook-last-van")
    suspend fun markeerOokLastVan(@Path("id") id: Int): WensDetailOut

    @DELETE("api/wensen/{id}/ook-last-van")
    suspend fun verwijderOokLastVan(@Path("id") id: Int): WensDetailOut

    /**
     * Posting a reactie returns the whole WensDetailOut, not just the new reactie.
     */
    @POST("api/wensen/{id}/reacties")
    suspend fun plaatsWensReactie(
        @Path("id") id: Int,
        @Body body: WensReactieRequest,
    ): WensDetailOut

    /**
     * The wens fills {id} and the reactie fills {reactieId}; both are Int.
     */
    @DELETE("api/wensen/{id}/reacties/{reactieId}")
    suspend fun verwijderWensReactie(
        @Path("id") id: Int,
        @Path("reactieId") reactieId: Int,
    ): WensDetailOut

    /**
     * A multipart upload whose single unnamed part, bestand, must carry its own form name and
     * filename.
     */
    @Multipart
    @POST("api/wensen/{wensId}/bijlagen")
    suspend fun uploadWensBijlage(
        @Path("wensId") wensId: Int,
        @Part bestand: MultipartBody.Part,
    ): WensDetailOut

    /**
     * The wens fills {wensId} and the attachment fills {bijlageId}. The reply is the updated
     * WensDetailOut.
     */
    @DELETE("api/wensen/{wensId}/bijlagen/{bijlageId}")
    suspend fun deleteWensBijlage(
        @Path("wensId") wensId: Int,
        @Path("bijlageId") bijlageId: Int,
    ): WensDetailOut

    /**
     * The literal volgorde segment differs from {id} because id is an Int. The reply is a
     * List<WensOut> rather than a single entry.
     */
    @PUT("api/wensen/volgorde")
    suspend fun zetWensenVolgorde(@Body body: WensVolgordeRequest): List<WensOut>

    /**
     * before is a String, unlike the Int voor_id keys of getChatGedeeld, searchChat and
     * getDmBerichten. With both arguments null the request is plain api/activity.
     */
    @GET("api/activity")
    suspend fun getActivity(
        @Query("before") before: String? = null,
        @Query("limit") limit: Int? = null,
    ): List<ActivityEventDto>

    /**
     * getActivityUnread, markActivityRead and toggleActivityCounter all answer with an
     * ActivityReadStateDto.
     */
    @GET("api/activity/unread")
    suspend fun getActivityUnread(): ActivityReadStateDto

    @POST("api/activity/read")
    suspend fun markActivityRead(): ActivityReadStateDto

    @POST("api/activity/counter-toggle")
    suspend fun toggleActivityCounter(@Body body: ActivityCounterToggleRequest): ActivityReadStateDto

    @GET("api/stats")
    suspend fun getStats(): StatsDto

    /**
     * year and month are optional and each is dropped when null. Either one can be sent without
     * the other.
     */
    @GET("api/stats/monthly")
    suspend fun getMonthlyStats(
        @Query("year") year: Int? = null,
        @Query("month") month: Int? = null,
    ): MonthlyStatsDto

    @GET("api/stats/yearly")
    suspend fun getYearlyStats(@Query("year") year: Int? = null): YearlyStatsDto

    @GET("api/location")
    suspend fun getLocations(): List<LocationMemberDto>

    /**
     * postLocation and getMyLocationStatus share api/location/me, split by POST versus GET. Both
     * return a LocationStatusDto, as do claimLocationDevice and setLocationMode.
     */
    @POST("api/location/me")
    suspend fun postLocation(@Body body: LocationUpdateRequest): LocationStatusDto

    @GET("api/location/me")
    suspend fun getMyLocationStatus(): LocationStatusDto

    @POST("api/location/me/claim")
    suspend fun claimLocationDevice(): LocationStatusDto

    @POST("api/location/me/toggle")
    suspend fun setLocationMode(@Body body: LocationModeRequest): LocationStatusDto

    /**
     * A bodiless POST that takes the member id in {member_id} and returns a LocationRefreshDto.
     */
    @POST("api/location/{member_id}/refresh")
    suspend fun refreshMemberLocation(@Path("member_id") memberId: Int): LocationRefreshDto

    /**
     * soort is nullable but has no default, so every caller must pass it explicitly; a null still
     * drops the key. channelId fills the {id} template.
     */
    @GET("api/chat/channels/{id}/gedeeld")
    suspend fun getChatGedeeld(
        @Path("id") channelId: Int,
        @Query("soort") soort: String?,
        @Query("voor_id") voorId: Int? = null,
        @Query("limit") limit: Int? = null,
    ): List<ChatGedeeldItemDto>

    /**
     * pinChatMessage answers with the ChatMessageDto, while unpinChatMessage answers only with an
     * OkResponse.
     */
    @GET("api/chat/channels/{id}/pinned")
    suspend fun getPinnedChatMessages(@Path("id") id: Int): List<ChatMessageDto>

    @POST("api/chat/messages/{id}/pin")
    suspend fun pinChatMessage(@Path("id") id: Int): ChatMessageDto

    @DELETE("api/chat/messages/{id}/pin")
    suspend fun unpinChatMessage(@Path("id") id: Int): OkResponse

    /**
     * Returns the message's reaction list rather than the message itself.
     */
    @POST("api/chat/messages/{id}/reactions")
    suspend fun toggleChatReaction(@Path("id") id: Int, @Body body: ChatReactionRequest): List<ChatReactionDto>

    /**
     * Only q is required. The other five keys are optional filters and paging values, each omitted
     * when null.
     */
    @GET("api/chat/search")
    suspend fun searchChat(
        @Query("q") q: String,
        @Query("channel_id") channelId: Int? = null,
        @Query("van_member_id") vanMemberId: Int? = null,
        @Query("soort") soort: String? = null,
        @Query("voor_id") voorId: Int? = null,
        @Query("limit") limit: Int? = null,
    ): List<ChatZoekTrefferDto>

    /**
     * Here channel_id is a required query key, not a path segment. before is a String and around
     * is an Int message id; both are optional.
     */
    @GET("api/chat/messages")
    suspend fun getChatMessages(
        @Query("channel_id") channelId: Int,
        @Query("before") before: String? = null,
        @Query("around") around: Int? = null,
        @Query("limit") limit: Int? = null,
    ): List<ChatMessageDto>

    /**
     * Combines a channel_id query key with a JSON ChatSendRequest body in the same POST.
     */
    @POST("api/chat/messages")
    suspend fun sendChatMessage(
        @Query("channel_id") channelId: Int,
        @Body body: ChatSendRequest,
    ): ChatMessageDto

    @PATCH("api/chat/messages/{id}")
    suspend fun editChatMessage(@Path("id") id: Int, @Body body: ChatEditRequest): ChatMessageDto

    @DELETE("api/chat/messages/{id}")
    suspend fun deleteChatMessage(@Path("id") id: Int): OkResponse

    @GET("api/chat/mentions/unread")
    suspend fun getMentionsUnread(): MentionsUnreadDto

    /**
     * With channelId null the request is bare api/chat/mentions/read with no channel key.
     */
    @POST("api/chat/mentions/read")
    suspend fun markMentionsRead(@Query("channel_id") channelId: Int? = null): OkResponse

    @POST("api/chat/channels/{id}/read")
    suspend fun markChannelRead(@Path("id") id: Int): OkResponse

    /**
     * Takes a ChatSeenRequest body and returns a ChatSeenResponse.
     */
    @POST("api/chat/seen")
    suspend fun markChatSeen(@Body body: ChatSeenRequest): ChatSeenResponse

    @GET("api/chat/messages/{id}/deliveries")
    suspend fun getChatMessageDeliveries(@Path("id") id: Int): ChatMessageDeliveriesDto

    /**
     * Takes a ChatDeliveriesReportRequest body and returns a ChatDeliveriesReportResponse;
     * getChatMessageDeliveries reads the delivery state for one message.
     */
    @POST("api/chat/deliveries")
    suspend fun reportChatDeliveries(
        @Body body: ChatDeliveriesReportRequest,
    ): ChatDeliveriesReportResponse

    @POST("api/chat/attachments")
    @Multipart
    suspend fun uploadChatAttachment(@Part file: MultipartBody.Part): AttachmentDto

    /**
     * Opens a chunked upload. headChatUpload, patchChatUpload, finalizeChatUpload and
     * deleteChatUpload then each take the upload id as a String path segment, so they can only run
     * after this call.
     */
    @POST("api/chat/uploads")
    suspend fun startChatUpload(@Body body: UploadStartRequest): UploadStartResponse

    /**
     * Retrofit requires a HEAD method to declare Unit or Void. Declaring Response<Unit> means a
     * 404 or any other status does not throw; the caller reads code() and headers() itself.
     */
    @HEAD("api/chat/uploads/{upload_id}")
    suspend fun headChatUpload(@Path("upload_id") uploadId: String): retrofit2.Response<Unit>

    /**
     * The Long offset is written as text into the Upload-Offset header, so 524288 becomes
     * "Upload-Offset: 524288". With 524288-byte chunks the first PATCH sends offset 0 and the
     * second sends 524288. The chunk's content type is whatever its RequestBody declares.
     */
    @PATCH("api/chat/uploads/{upload_id}")
    suspend fun patchChatUpload(
        @Path("upload_id") uploadId: String,
        @Header("Upload-Offset") offset: Long,
        @Body chunk: RequestBody,
    ): retrofit2.Response<Unit>

    /**
     * Ends the chunked upload and answers with an AttachmentDto. A non-2xx status still throws
     * here, unlike in the Response<Unit> upload calls.
     */
    @POST("api/chat/uploads/{upload_id}/finalize")
    suspend fun finalizeChatUpload(
        @Path("upload_id") uploadId: String,
        @Body body: UploadFinalizeRequest,
    ): AttachmentDto

    /**
     * Abandons the chunked upload. It returns Response<Unit>, so a failing status is reported to
     * the caller rather than thrown.
     */
    @DELETE("api/chat/uploads/{upload_id}")
    suspend fun deleteChatUpload(@Path("upload_id") uploadId: String): retrofit2.Response<Unit>

    @GET("api/chat/gifs")
    suspend fun getChatGifs(@Query("kind") kind: String? = null): List<AttachmentDto>

    /**
     * query is sent under the key q, and kind is dropped when null.
     */
    @GET("api/chat/giphy/search")
    suspend fun searchGiphy(
        @Query("q") query: String,
        @Query("kind") kind: String? = null,
    ): List<GiphySearchResultDto>

    /**
     * The chosen result comes back as an AttachmentDto, the same type as the other chat attachment
     * calls.
     */
    @POST("api/chat/giphy/pick")
    suspend fun pickGiphy(@Body body: GiphyPickRequest): AttachmentDto

    /**
     * closeChatPoll, reopenChatPoll and voteChatPoll return ChatPollDto. getPendingPolls and
     * getOpenChannelPolls return lists of the separate PollDto type.
     */
    @POST("api/polls/{id}/close")
    suspend fun closeChatPoll(@Path("id") id: Int): ChatPollDto

    @POST("api/polls/{id}/reopen")
    suspend fun reopenChatPoll(@Path("id") id: Int, @Body body: ChatPollReopenRequest): ChatPollDto

    @GET("api/polls/pending")
    suspend fun getPendingPolls(): List<PollDto>

    @GET("api/channels/{channelId}/polls")
    suspend fun getOpenChannelPolls(@Path("channelId") channelId: Int): List<PollDto>

    @POST("api/polls/{id}/vote")
    suspend fun voteChatPoll(@Path("id") id: Int, @Body body: ChatPollVoteRequest): ChatPollDto

    /**
     * Creating a poll answers with the ChatMessageDto of the message that holds the poll, not with
     * a ChatPollDto.
     */
    @POST("api/channels/{channelId}/polls")
    suspend fun createChatPoll(
        @Path("channelId") channelId: Int,
        @Body body: ChatPollCreateRequest,
    ): ChatMessageDto

    // ── Samenvatting ─────────────────────────────────────────────
    @GET("api/chat/samenvatting/{channel_id}")
    suspend fun getSamenvatting(
        @Path("channel_id") channelId: Int,
        @Query("niveau") niveau: Int? = null,
    ): SamenvattingOut

    /**
     * Uses the same path and keys as getSamenvatting; only POST versus GET separates them. Both
     * return SamenvattingOut.
     */
    @POST("api/chat/samenvatting/{channel_id}")
    suspend fun requestSamenvatting(
        @Path("channel_id") channelId: Int,
        @Query("niveau") niveau: Int? = null,
    ): SamenvattingOut

    // ── Badges ────────────────────────────────────────────────────
    @GET("api/badges/catalog")
    suspend fun getBadgeCatalog(): BadgeCatalogResponseDto

    /**
     * The literal mine segment differs from {member_id}, which is always an Int.
     */
    @GET("api/badges/mine")
    suspend fun getMyBadges(): MemberBadgesDto

    @GET("api/badges/{member_id}")
    suspend fun getMemberBadges(@Path("member_id") memberId: Int): MemberBadgesDto

    @GET("api/badges/new")
    suspend fun getNewBadges(): NewBadgesDto

    /**
     * selectBadge and setShowcase each take their own request DTO and return their own response
     * DTO.
     */
    @POST("api/badges/select")
    suspend fun selectBadge(@Body body: SelectBadgeRequestDto): SelectBadgeResponseDto

    @POST("api/badges/showcase")
    suspend fun setShowcase(@Body body: ShowcaseRequestDto): ShowcaseResponseDto

    // ── Bots ──────────────────────────────────────────────────────
    @GET("api/bots")
    suspend fun getBots(): List<BotOut>

    /**
     * createBot and rotateBot return BotCreated. setBotChannels, setBotRechten and setBotDisabled
     * return BotOut.
     */
    @POST("api/bots")
    suspend fun createBot(@Body body: BotCreateRequest): BotCreated

    @GET("api/bots/{id}/profile")
    suspend fun getBotProfile(@Path("id") id: Int): BotProfileDto

    @PUT("api/bots/{id}/channels")
    suspend fun setBotChannels(
        @Path("id") id: Int,
        @Body body: BotChannelsUpdateRequest,
    ): BotOut

    @GET("api/bots/rechten")
    suspend fun getBotRechten(): List<BotRechtDto>

    @PUT("api/bots/{id}/rechten")
    suspend fun setBotRechten(
        @Path("id") id: Int,
        @Body body: BotRechtenUpdateRequest,
    ): BotOut

    /**
     * A PATCH with no body whose only input is the disabled query key. Retrofit sends an empty
     * body, and the request is api/bots/{id}?disabled=true or ?disabled=false.
     */
    @PATCH("api/bots/{id}")
    suspend fun setBotDisabled(
        @Path("id") id: Int,
        @Query("disabled") disabled: Boolean,
    ): BotOut

    @POST("api/bots/{id}/rotate")
    suspend fun rotateBot(@Path("id") id: Int): BotCreated

    @DELETE("api/bots/{id}")
    suspend fun deleteBot(@Path("id") id: Int): OkResponse

    /**
     * rsvpEvent and deleteRsvp share api/events/{id}/rsvp, split by POST versus DELETE. Both
     * return the EventDto.
     */
    @POST("api/events/{id}/rsvp")
    suspend fun rsvpEvent(@Path("id") id: Int, @Body body: EventRsvpRequest): EventDto

    @DELETE("api/events/{id}/rsvp")
    suspend fun deleteRsvp(@Path("id") id: Int): EventDto

    @POST("api/events/{id}/invite")
    suspend fun inviteToEvent(@Path("id") id: Int, @Body body: EventInviteRequest): EventDto

    /**
     * The event fills {id} and the attendee fills {memberId}.
     */
    @DELETE("api/events/{id}/attendees/{memberId}")
    suspend fun removeEventAttendee(@Path("id") id: Int, @Path("memberId") memberId: Int): EventDto

    /**
     * A bodiless POST that returns a VoiceTokenDto for the channel in {id}.
     */
    @POST("api/voice/channels/{id}/token")
    suspend fun getVoiceToken(@Path("id") id: Int): VoiceTokenDto

    @GET("api/voice/channels")
    suspend fun getVoiceChannels(): List<VoiceChannelDto>

    @GET("api/voice/presence")
    suspend fun getVoicePresence(): VoicePresenceDto

    /**
     * muteVoiceParticipant and kickVoiceParticipant differ only in their last path word. Both take
     * the channel id and the member id and return OkResponse.
     */
    @POST("api/voice/channels/{id}/participants/{memberId}/mute")
    suspend fun muteVoiceParticipant(@Path("id") id: Int, @Path("memberId") memberId: Int): OkResponse

    @POST("api/voice/channels/{id}/participants/{memberId}/kick")
    suspend fun kickVoiceParticipant(@Path("id") id: Int, @Path("memberId") memberId: Int): OkResponse

    /**
     * setGameActivity posts to api/presence/me, while getGameActivity reads the list at
     * api/presence.
     */
    @POST("api/presence/me")
    suspend fun setGameActivity(@Body body: GameActivityRequest): GameActivityStatusDto

    @GET("api/presence")
    suspend fun getGameActivity(): List<GameActivityMemberDto>

    @GET("api/game-library")
    suspend fun getGameLibrary(): List<GameLibraryDto>

    /**
     * The literal segment is platforms/all and the only GET on this prefix, so it does not clash
     * with the {id} templates, which sit under DELETE and owners paths.
     */
    @GET("api/game-library/platforms/all")
    suspend fun getGameLibraryPlatforms(): GameLibraryPlatformsDto

    @POST("api/game-library")
    suspend fun createGameLibraryEntry(@Body body: GameLibraryCreateRequest): GameLibraryDto

    @DELETE("api/game-library/{id}")
    suspend fun deleteGameLibraryEntry(@Path("id") id: Int): OkResponse

    @POST("api/game-library/{id}/owners")
    suspend fun addGameLibraryOwnership(
        @Path("id") id: Int,
        @Body body: GameLibraryOwnershipRequest,
    ): GameLibraryDto

    /**
     * platform is a String path segment and is encoded like the other text path values.
     */
    @DELETE("api/game-library/{id}/owners/{platform}")
    suspend fun removeGameLibraryOwnership(
        @Path("id") id: Int,
        @Path("platform") platform: String,
    ): GameLibraryDto

    /**
     * van and tot are optional Strings, each dropped when null. getF1Sessies uses the same two
     * keys.
     */
    @GET("api/verjaardagen")
    suspend fun getVerjaardagen(
        @Query("van") van: String? = null,
        @Query("tot") tot: String? = null,
    ): VerjaardagenOut

    @GET("api/agenda/abonnementen")
    suspend fun getAgendaAbonnementen(): AgendaAbonnementenDto

    /**
     * The abonnement calls all take bron as a String path segment and all return an AgendaBronDto.
     * They differ by method and by a trailing word such as verjaardagen, f1 or vernieuwen.
     */
    @POST("api/agenda/abonnementen/{bron}")
    suspend fun createAgendaAbonnement(@Path("bron") bron: String): AgendaBronDto

    @DELETE("api/agenda/abonnementen/{bron}")
    suspend fun deleteAgendaAbonnement(@Path("bron") bron: String): AgendaBronDto

    /**
     * zetVerjaardagenInAgenda and zetF1InAgenda both send an AgendaVinkjeRequest body to a
     * sub-path of the same bron.
     */
    @POST("api/agenda/abonnementen/{bron}/verjaardagen")
    suspend fun zetVerjaardagenInAgenda(
        @Path("bron") bron: String,
        @Body body: AgendaVinkjeRequest,
    ): AgendaBronDto

    @POST("api/agenda/abonnementen/{bron}/f1")
    suspend fun zetF1InAgenda(@Path("bron") bron: String, @Body body: AgendaVinkjeRequest): AgendaBronDto

    @POST("api/agenda/abonnementen/{bron}/vernieuwen")
    suspend fun vernieuwAgendaAbonnement(@Path("bron") bron: String): AgendaBronDto

    @GET("api/f1/sessies")
    suspend fun getF1Sessies(
        @Query("van") van: String? = null,
        @Query("tot") tot: String? = null,
    ): F1SessiesOut

    @GET("api/events")
    suspend fun getEvents(): List<EventDto>

    @POST("api/events")
    suspend fun createEvent(@Body body: EventCreateRequest): EventDto

    /**
     * Uses a typed EventUpdateRequest PATCH body, unlike the JsonObject bodies used for channels
     * and details.
     */
    @PATCH("api/events/{id}")
    suspend fun updateEvent(@Path("id") id: Int, @Body body: EventUpdateRequest): EventDto

    @DELETE("api/events/{id}")
    suspend fun deleteEvent(@Path("id") id: Int): OkResponse

    @GET("api/date-polls")
    suspend fun getDatePolls(): List<DatePollDto>

    @POST("api/date-polls")
    suspend fun createDatePoll(@Body body: DatePollCreateRequest): DatePollDto

    @POST("api/date-polls/{id}/close")
    suspend fun closeDatePoll(@Path("id") id: Int): DatePollDto

    /**
     * Takes a raw JsonObject body, like patchMyDetails, and returns a List<EventDto> rather than a
     * single EventDto.
     */
    @POST("api/date-polls/{id}/to-event")
    suspend fun convertDatePollToEvent(
        @Path("id") id: Int,
        @Body body: JsonObject,
    ): List<EventDto>

    @DELETE("api/date-polls/{id}")
    suspend fun deleteDatePoll(@Path("id") id: Int): OkResponse

    /**
     * The date poll fills {id} and its option fills {optionId}. The reply is the whole
     * DatePollDto.
     */
    @PATCH("api/date-polls/{id}/options/{optionId}")
    suspend fun patchDatePollOptionTime(
        @Path("id") id: Int,
        @Path("optionId") optionId: Int,
        @Body body: DatePollOptionTimeUpdateRequest,
    ): DatePollDto

    /**
     * markDatePollAvailable and unmarkDatePollAvailable share one path, split by POST versus
     * DELETE, and both send no body.
     */
    @POST("api/date-polls/{id}/options/{optionId}/availability")
    suspend fun markDatePollAvailable(
        @Path("id") id: Int,
        @Path("optionId") optionId: Int,
    ): DatePollDto

    @DELETE("api/date-polls/{id}/options/{optionId}/availability")
    suspend fun unmarkDatePollAvailable(
        @Path("id") id: Int,
        @Path("optionId") optionId: Int,
    ): DatePollDto

    /**
     * A bodiless POST that returns the new RoomDto.
     */
    @POST("api/rooms")
    suspend fun createRoom(): RoomDto

    @GET("api/rooms")
    suspend fun getRooms(): List<RoomDto>

    @GET("api/rooms/{id}")
    suspend fun getRoom(@Path("id") id: Int): RoomDto

    @POST("api/rooms/{id}/join")
    suspend fun joinRoom(@Path("id") id: Int): RoomDto

    @POST("api/rooms/{id}/leave")
    suspend fun leaveRoom(@Path("id") id: Int): OkResponse

    /**
     * setRoomState takes a RoomStateRequest body and returns the room. leaveRoom and closeRoom
     * answer only with an OkResponse.
     */
    @POST("api/rooms/{id}/state")
    suspend fun setRoomState(@Path("id") id: Int, @Body body: RoomStateRequest): RoomDto

    @DELETE("api/rooms/{id}")
    suspend fun closeRoom(@Path("id") id: Int): OkResponse

    @POST("api/games/sessions")
    suspend fun createGameSession(@Body body: GameSessionCreateRequest): GameSessionDto

    @GET("api/games/sessions")
    suspend fun getGameSessions(): List<GameSessionDto>

    @GET("api/games/sessions/{id}")
    suspend fun getGameSession(@Path("id") id: Int): GameSessionDto

    @POST("api/games/sessions/{id}/join")
    suspend fun joinGameSession(@Path("id") id: Int): GameSessionDto

    @POST("api/games/sessions/{id}/leave")
    suspend fun leaveGameSession(@Path("id") id: Int): OkResponse

    @POST("api/games/sessions/{id}/start")
    suspend fun startGameSession(@Path("id") id: Int): GameSessionDto

    /**
     * answerGameQuestion posts a QuizAnswerRequest and returns a QuizAnswerResultDto instead of
     * the session.
     */
    @POST("api/games/sessions/{id}/answer")
    suspend fun answerGameQuestion(
        @Path("id") id: Int,
        @Body body: QuizAnswerRequest,
    ): QuizAnswerResultDto

    @POST("api/games/sessions/{id}/next")
    suspend fun nextGameQuestion(@Path("id") id: Int): GameSessionDto

    @GET("api/games/sessions/{id}/question")
    suspend fun getGameQuestion(@Path("id") id: Int): QuizQuestionDto

    /**
     * index is an Int path segment for the question position, next to the session id in {id}.
     */
    @POST("api/games/sessions/{id}/questions/{index}/ready")
    suspend fun markGameQuestionReady(
        @Path("id") id: Int,
        @Path("index") index: Int,
    ): QuizReadyDto

    @GET("api/games/stats")
    suspend fun getGameStats(@Query("period") period: String): List<GameStatsDto>

    /**
     * Both query keys are required, so neither can be left out of the request.
     */
    @GET("api/games/highscores")
    suspend fun getGameHighscores(
        @Query("game_type") gameType: String,
        @Query("period") period: String,
    ): List<GameHighscoreDto>

    /**
     * The list sits under api/tracks. markLanFragment and unmarkLanFragment toggle a single
     * track's mark on api/tracks/{id}/lan-fragment.
     */
    @GET("api/tracks/lan-fragments")
    suspend fun getLanFragments(): List<LanFragmentDto>

    /**
     * party_id and limit are optional Int keys, each dropped when null.
     */
    @GET("api/lan/quotes")
    suspend fun getLanQuotes(
        @Query("party_id") partyId: Int? = null,
        @Query("limit") limit: Int? = null,
    ): List<LanQuoteDto>

    @POST("api/lan/quotes")
    suspend fun postLanQuote(@Body body: LanQuoteCreateRequest): LanQuoteDto

    @PATCH("api/lan/quotes/{id}")
    suspend fun updateLanQuote(@Path("id") id: Int, @Body body: LanQuoteUpdateRequest): LanQuoteDto

    @DELETE("api/lan/quotes/{id}")
    suspend fun deleteLanQuote(@Path("id") id: Int): OkResponse

    /**
     * Returns the revision list of one quote as a List<LanQuoteRevisionDto>.
     */
    @GET("api/lan/quotes/{id}/revisions")
    suspend fun getLanQuoteRevisions(@Path("id") id: Int): List<LanQuoteRevisionDto>

    @GET("api/lan/parties")
    suspend fun getLanParties(): List<LanPartyDto>

    @POST("api/lan/parties")
    suspend fun createLanParty(@Body body: LanPartyCreateRequest): LanPartyDto

    /**
     * The literal current segment is used only by this GET. The {id} templates on the same prefix
     * sit under PATCH and DELETE or under longer paths.
     */
    @GET("api/lan/parties/current")
    suspend fun getLanPartyCurrent(): LanPartyDto

    @PATCH("api/lan/parties/{id}")
    suspend fun updateLanParty(@Path("id") id: Int, @Body body: LanPartyUpdateRequest): LanPartyDto

    @DELETE("api/lan/parties/{id}")
    suspend fun deleteLanParty(@Path("id") id: Int): OkResponse

    @GET("api/lan/now-playing")
    suspend fun getLanNowPlaying(): LanNowPlayingDto

    @GET("api/lan/upcoming")
    suspend fun getLanUpcoming(): LanUpcomingDto

    /**
     * getLanAttendance, putLanAttendance, deleteLanAttendance and putLanAttendanceAuto all return
     * a LanAttendanceDto.
     */
    @GET("api/lan/parties/{id}/attendance")
    suspend fun getLanAttendance(@Path("id") id: Int): LanAttendanceDto

    @PUT("api/lan/parties/{id}/attendance")
    suspend fun putLanAttendance(
        @Path("id") id: Int,
        @Body body: LanAttendanceRequest,
    ): LanAttendanceDto

    @DELETE("api/lan/parties/{id}/attendance")
    suspend fun deleteLanAttendance(@Path("id") id: Int): LanAttendanceDto

    @PUT("api/lan/parties/{id}/attendance/auto")
    suspend fun putLanAttendanceAuto(
        @Path("id") id: Int,
        @Body body: LanAttendanceAutoRequest,
    ): LanAttendanceDto

    /**
     * getLanPractical and putLanPractical share one path, split by GET versus PUT, and both return
     * a LanPracticalDto.
     */
    @GET("api/lan/parties/{id}/practical")
    suspend fun getLanPractical(@Path("id") id: Int): LanPracticalDto

    @PUT("api/lan/parties/{id}/practical")
    suspend fun putLanPractical(
        @Path("id") id: Int,
        @Body body: LanPracticalUpdateRequest,
    ): LanPracticalDto

    /**
     * closeLanParty and reopenLanParty are bodiless POSTs that return the LanPartyDto.
     */
    @POST("api/lan/parties/{id}/close")
    suspend fun closeLanParty(@Path("id") id: Int): LanPartyDto

    @POST("api/lan/parties/{id}/reopen")
    suspend fun reopenLanParty(@Path("id") id: Int): LanPartyDto

    // ── Wifi-netwerken ───────────────────────────────────────────
    @GET("api/wifi/networks")
    suspend fun getWifiNetworks(): List<WifiNetworkDto>

    @POST("api/wifi/networks")
    suspend fun createWifiNetwork(@Body body: WifiNetworkRequest): WifiNetworkDto

    /**
     * The update reuses the creation type WifiNetworkRequest as its PATCH body.
     */
    @PATCH("api/wifi/networks/{id}")
    suspend fun updateWifiNetwork(@Path("id") id: Int, @Body body: WifiNetworkRequest): WifiNetworkDto

    @DELETE("api/wifi/networks/{id}")
    suspend fun deleteWifiNetwork(@Path("id") id: Int): OkResponse

    // ── Muziek-plays ─────────────────────────────────────────────
    @POST("api/plays")
    suspend fun startPlay(@Body body: StartPlayRequest): PlayIdResponse

    /**
     * playId fills {id}. startPlay is the only call here that returns a PlayIdResponse.
     */
    @PATCH("api/plays/{id}")
    suspend fun updatePlay(@Path("id") playId: Int, @Body body: UpdatePlayRequest): OkResponse

    @POST("api/tracks/{id}/lan-fragment")
    suspend fun markLanFragment(@Path("id") id: Int): OkResponse

    @DELETE("api/tracks/{id}/lan-fragment")
    suspend fun unmarkLanFragment(@Path("id") id: Int): OkResponse

    // ── Kaart / POI's ────────────────────────────────────────────
    @GET("api/kaart/plekken")
    suspend fun getKaartPlekken(): List<KaartPlekDto>

    /**
     * Returns a List<KaartFotoDto>, a separate type from the KaartPlekDto entries of
     * getKaartPlekken.
     */
    @GET("api/kaart/fotos")
    suspend fun getKaartFotos(): List<KaartFotoDto>

    @POST("api/kaart/plekken")
    suspend fun maakKaartPlek(@Body body: KaartPlekIn): KaartPlekDto

    /**
     * plekId fills {plek_id}, and the changed fields go in a raw JsonObject.
     */
    @PATCH("api/kaart/plekken/{plek_id}")
    suspend fun wijzigKaartPlek(
        @Path("plek_id") plekId: Int,
        @Body body: JsonObject,
    ): KaartPlekDto

    /**
     * Declares no return type, so Retrofit discards any body. A non-2xx status still throws
     * HttpException.
     */
    @DELETE("api/kaart/plekken/{plek_id}")
    suspend fun verwijderKaartPlek(@Path("plek_id") plekId: Int)

    // ── Albums ───────────────────────────────────────────────────
    @GET("api/albums")
    suspend fun getAlbums(): List<AlbumOut>

    /**
     * createAlbum, getAlbum and patchAlbum all return an AlbumOut.
     */
    @POST("api/albums")
    suspend fun createAlbum(@Body body: AlbumIn): AlbumOut

    @GET("api/albums/{albumId}")
    suspend fun getAlbum(@Path("albumId") albumId: Int): AlbumOut

    @PATCH("api/albums/{albumId}")
    suspend fun patchAlbum(@Path("albumId") albumId: Int, @Body body: AlbumPatchIn): AlbumOut

    @DELETE("api/albums/{albumId}")
    suspend fun deleteAlbum(@Path("albumId") albumId: Int): OkResponse

    @GET("api/albums/{albumId}/fotos")
    suspend fun getAlbumFotos(@Path("albumId") albumId: Int): List<AlbumFotoOut>

    /**
     * A null text part is left out. deel_locatie is sent as a text value, not a JSON boolean.
     */
    @Multipart
    @POST("api/albums/{albumId}/fotos")
    suspend fun uploadAlbumFoto(
        @Path("albumId") albumId: Int,
        @Part file: MultipartBody.Part,
        @Part("bijschrift") bijschrift: RequestBody?,
        @Part("deel_locatie") deelLocatie: RequestBody?,
    ): AlbumFotoOut

    /**
     * The album fills {albumId} and the photo fills {fotoId}, with a typed AlbumFotoPatchIn body.
     */
    @PATCH("api/albums/{albumId}/fotos/{fotoId}")
    suspend fun patchAlbumFoto(
        @Path("albumId") albumId: Int,
        @Path("fotoId") fotoId: Int,
        @Body body: AlbumFotoPatchIn,
    ): AlbumFotoOut

    /**
     * Takes the same two path keys as patchAlbumFoto but answers only with an OkResponse.
     */
    @DELETE("api/albums/{albumId}/fotos/{fotoId}")
    suspend fun deleteAlbumFoto(
        @Path("albumId") albumId: Int,
        @Path("fotoId") fotoId: Int,
    ): OkResponse

    /**
     * getAlbumLeden returns a List<AlbumLidOut>. voegAlbumLidToe, verwijderAlbumLid and
     * zetAlbumLidmaatschap return an AlbumLidmaatschapOut.
     */
    @GET("api/albums/{albumId}/leden")
    suspend fun getAlbumLeden(@Path("albumId") albumId: Int): List<AlbumLidOut>

    @POST("api/albums/{albumId}/leden")
    suspend fun voegAlbumLidToe(
        @Path("albumId") albumId: Int,
        @Body body: AlbumLidToevoegenIn,
    ): AlbumLidmaatschapOut

    @DELETE("api/albums/{albumId}/leden/{memberId}")
    suspend fun verwijderAlbumLid(
        @Path("albumId") albumId: Int,
        @Path("memberId") memberId: Int,
    ): AlbumLidmaatschapOut

    /**
     * Like the channel version, the path holds only the album id.
     */
    @PUT("api/albums/{albumId}/lidmaatschap")
    suspend fun zetAlbumLidmaatschap(
        @Path("albumId") albumId: Int,
        @Body body: AlbumLidmaatschapIn,
    ): AlbumLidmaatschapOut

    // ── Plaatsen zoeken ──────────────────────────────────────────
    @GET("api/plaatsen/zoek")
    suspend fun zoekPlaats(
        @Query("q") q: String,
        @Query("limit") limit: Int? = null,
    ): PlaatsZoekDto

    /**
     * platform goes in the path and versie goes in a required query key.
     */
    @GET("api/app-versies/{platform}")
    suspend fun getAppVersieStatus(
        @Path("platform") platform: String,
        @Query("versie") versie: String,
    ): AppVersieStatusDto

    // ── DM-sleutels en koppelingen ───────────────────────────────
    @GET("api/dm/me")
    suspend fun getDmStatus(): DmMijnStatusOut

    /**
     * getDmSleutels returns a List<DmSleutelOut>. postDmSleutel and getDmSleutelsVoorLid return a
     * DmLidSleutelsOut.
     */
    @GET("api/dm/sleutels")
    suspend fun getDmSleutels(): List<DmSleutelOut>

    @POST("api/dm/sleutels")
    suspend fun postDmSleutel(@Body body: DmSleutelIn): DmLidSleutelsOut

    @GET("api/dm/sleutels/{memberId}")
    suspend fun getDmSleutelsVoorLid(@Path("memberId") memberId: Int): DmLidSleutelsOut

    /**
     * getDmKluis, putDmKluis and deleteDmKluis share api/dm/kluis. GET and PUT return a
     * DmKluisOut, while DELETE returns an OkResponse.
     */
    @GET("api/dm/kluis")
    suspend fun getDmKluis(): DmKluisOut

    @PUT("api/dm/kluis")
    suspend fun putDmKluis(@Body body: DmKluisIn): DmKluisOut

    @DELETE("api/dm/kluis")
    suspend fun deleteDmKluis(): OkResponse

    /**
     * Returns a DmKoppelingOut. The later koppeling calls take koppelId as a String path segment
     * rather than an Int.
     */
    @POST("api/dm/koppelingen")
    suspend fun postDmKoppeling(@Body body: DmKoppelStartIn): DmKoppelingOut

    @GET("api/dm/koppelingen/{koppelId}")
    suspend fun getDmKoppelStatus(@Path("koppelId") koppelId: String): DmKoppelStatusOut

    /**
     * Sends a DmKoppelPakketIn body to the sleutel sub-path of a koppeling and answers only with
     * an OkResponse.
     */
    @POST("api/dm/koppelingen/{koppelId}/sleutel")
    suspend fun postDmKoppelSleutel(
        @Path("koppelId") koppelId: String,
        @Body body: DmKoppelPakketIn,
    ): OkResponse

    @DELETE("api/dm/koppelingen/{koppelId}")
    suspend fun deleteDmKoppeling(@Path("koppelId") koppelId: String): OkResponse

    // ── DM-gesprekken ────────────────────────────────────────────
    @GET("api/dm/gesprekken")
    suspend fun getDmGesprekken(): List<DmGesprekOut>

    /**
     * voor_id and aantal are optional Int keys, each dropped when null. The other member's id goes
     * in the path.
     */
    @GET("api/dm/gesprekken/{memberId}/berichten")
    suspend fun getDmBerichten(
        @Path("memberId") memberId: Int,
        @Query("voor_id") voorId: Int? = null,
        @Query("aantal") aantal: Int? = null,
    ): List<DmBerichtOut>

    @POST("api/dm/gesprekken/{memberId}/berichten")
    suspend fun postDmBericht(
        @Path("memberId") memberId: Int,
        @Body body: DmBerichtIn,
    ): DmBerichtOut

    /**
     * Unlike most deletes here, this returns a DmBerichtOut rather than an OkResponse.
     * deleteDmReactie does the same.
     */
    @DELETE("api/dm/berichten/{berichtId}")
    suspend fun deleteDmBericht(@Path("berichtId") berichtId: Int): DmBerichtOut

    @PATCH("api/dm/berichten/{berichtId}")
    suspend fun editDmBericht(
        @Path("berichtId") berichtId: Int,
        @Body body: DmBerichtBewerkIn,
    ): DmBerichtOut

    /**
     * Posts a DmGelezenIn and returns a DmGelezenOut for the conversation with memberId.
     */
    @POST("api/dm/gesprekken/{memberId}/gelezen")
    suspend fun postDmGelezen(
        @Path("memberId") memberId: Int,
        @Body body: DmGelezenIn,
    ): DmGelezenOut

    /**
     * Sends and receives the same DmDempingDto type.
     */
    @PUT("api/dm/gesprekken/{memberId}/demping")
    suspend fun putDmDemping(
        @Path("memberId") memberId: Int,
        @Body body: DmDempingDto,
    ): DmDempingDto

    @Multipart
    @POST("api/dm/bijlagen")
    suspend fun postDmBijlage(@Part bestand: MultipartBody.Part): DmBijlageOut

    @Streaming
    @GET("api/dm/bijlagen/{bijlageId}")
    suspend fun getDmBijlage(@Path("bijlageId") bijlageId: Int): ResponseBody

    /**
     * clientReactieId is a String path segment, while berichtId is an Int.
     */
    @DELETE("api/dm/berichten/{berichtId}/reacties/{clientReactieId}")
    suspend fun deleteDmReactie(
        @Path("berichtId") berichtId: Int,
        @Path("clientReactieId") clientReactieId: String,
    ): DmBerichtOut

    @POST("api/dm/berichten/{berichtId}/reacties")
    suspend fun postDmReactie(
        @Path("berichtId") berichtId: Int,
        @Body body: DmReactieIn,
    ): DmBerichtOut

    // ── Gespreksoverzicht ────────────────────────────────────────
    @GET("api/gesprekken")
    suspend fun getGesprekken(): List<GesprekDto>

    /**
     * soort is a String path segment and doelId is an Int. Together they form the path that PUT
     * sets the favoriet on, and the reply is a GesprekFavorietDto.
     */
    @PUT("api/gesprekken/{soort}/{doelId}/favoriet")
    suspend fun putGesprekFavoriet(
        @Path("soort") soort: String,
        @Path("doelId") doelId: Int,
        @Body body: GesprekFavorietRequest,
    ): GesprekFavorietDto
}
