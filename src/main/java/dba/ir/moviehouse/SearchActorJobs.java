/*
 * Builds a first-page actor search from the fragment's current text and Type, and sends it through
 * the fragment's WebServices. Info holds the query first and then Type, because the paging code
 * reads them by those indices.
 */
package dba.ir.moviehouse;

class SearchActorJobs {
    SearchActor fragment;

    SearchActorJobs(SearchActor fragment) {
        this.fragment = fragment;
    }

    void DoLoadDetail(boolean SwipeRefresh) {
        fragment.MainQuery = fragment.searchView.getText().toString() + "";
        ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.SearchActor, ItemsClass.CreateRequest.LoadType.Loading);
        Req.AddKey("Name", fragment.MainQuery);
        Req.AddKey("Offset", 0);
        Req.AddKey("Gender",fragment.Type);
        Req.Info.add(fragment.MainQuery);
        Req.Info.add(fragment.Type);
        Req.IsSwipRefresh = SwipeRefresh;
        fragment.WS.ReadFromWebService(Req);
    }

}
