/*
 * Builds a home-list request for the current user, marks it object-shaped and whether it came from
 * a swipe, sends it through the activity's WebServices, and clears LOAD.
 */
package dba.ir.moviehouse;

class LoadJobs {
     private final Main activity;

     LoadJobs(Main main) {
        activity = main;
    }

    void DoLoadDetail(boolean Swip) {
        ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.GetHomeList, ItemsClass.CreateRequest.LoadType.Loading);
        Req.AddKey("IdUser", Main.Me.user.Id);
        Req.IsSwipRefresh = Swip;
        Req.isObject = true;
        activity.WS.ReadFromWebService(Req);
        activity.LOAD = false;

    }
}
