package dba.ir.moviehouse;

class BoxOfficeJobs {
    final BoxOffice MainClass;

    /**
     * Binds jobs to the fragment. Its WS must already exist when a load starts.
     */
    BoxOfficeJobs(BoxOffice Main) {
        this.MainClass = Main;
    }

    void DoLoadDetail(boolean swip) {
        ItemsClass.CreateRequest r = new ItemsClass.CreateRequest(ItemsClass.Requests.BoxOffice, ItemsClass.CreateRequest.LoadType.Loading);
        // The server gets the actor and the current user ids. swip only selects which progress
        // indicator appears.
        r.AddKey("ActorId", MainClass.actor.Id);
        r.AddKey("UserId", Main.Me.user.Id);
        r.IsSwipRefresh = swip;
        MainClass.WS.ReadFromWebService(r);
    }

}
