/*
 * Sends the BoxOffice request for the fragment's actor and the current user through the fragment's
 * WebServices; WS must already exist, so this can run only after init. The swip flag only
 * suppresses the header spinner.
 */
package dba.ir.moviehouse;

class BoxOfficeJobs {
    final BoxOffice MainClass;

    BoxOfficeJobs(BoxOffice boxOffice) {
        this.MainClass = boxOffice;
    }

    void DoLoadDetail(boolean swip) {
        ItemsClass.CreateRequest Request = new ItemsClass.CreateRequest(ItemsClass.Requests.BoxOffice, ItemsClass.CreateRequest.LoadType.Loading);
        Request.AddKey("ActorId", MainClass.actor.Id);
        Request.AddKey("UserId", Main.Me.user.Id);
        Request.IsSwipRefresh = swip;
        MainClass.WS.ReadFromWebService(Request);
    }

}
