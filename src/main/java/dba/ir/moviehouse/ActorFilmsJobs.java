/*
 * Builds the ActorFilms request from films.actor.Id and Main.Me.user.Id, keeps the swipe flag, and
 * passes it to the fragment's WS. WS must already be set.
 */
package dba.ir.moviehouse;

class ActorFilmsJobs {
    private final ActorFilms films;
    ActorFilmsJobs(ActorFilms ActorFilms) {
        films = ActorFilms;
    }

    void DoLoadDetail(boolean IsSwipRefresh) {
        ItemsClass.CreateRequest sr = new ItemsClass.CreateRequest(ItemsClass.Requests.ActorFilms, ItemsClass.CreateRequest.LoadType.Loading);
        sr.AddKey("ActorId", films.actor.Id);
        sr.AddKey("UserId", Main.Me.user.Id);
        sr.IsSwipRefresh = IsSwipRefresh;
        films.WS.ReadFromWebService(sr);
    }


}
