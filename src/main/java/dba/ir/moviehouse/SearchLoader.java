/*
 * Builds a first-page Search request from the fragment's current query and filters and sends it
 * through the fragment's WebServices.
 */
package dba.ir.moviehouse;

class SearchLoader {
    final Search owner;

    SearchLoader(Search s) {
        owner = s;

    }

    void DoLoadDetail(boolean IsSwipRefresh) {
        ItemsClass.CreateRequest Request = new ItemsClass.CreateRequest(ItemsClass.Requests.Search, ItemsClass.CreateRequest.LoadType.Loading);
        owner.MainQuery = MTC.getSearch(owner.searchView);
        Request.AddKey("UserId", Main.Me.user.Id);
        // Text is cut at the first apostrophe; for example "Ocean's Eleven" sends only "Ocean".
        Request.AddKey("Text", owner.MainQuery.contains("'")?owner.MainQuery.split("'", -1)[0]:owner.MainQuery);
        Request.AddKey("Offset", 0);
        Request.AddKey("Type", owner.Type);
        Request.AddKey("CatId", owner.Cat);
        Request.AddKey("Age", owner.Age);
        Request.AddKey("Score", ""+owner.Score);
        Request.AddKey("IMDB", ""+owner.IMDb);
        Request.Info.add(owner.MainQuery.contains("'")?owner.MainQuery.split("'", -1)[0]:owner.MainQuery);
        Request.Info.add(owner.Type);
        Request.IsSwipRefresh = IsSwipRefresh;
        // Setting allow lets the Category, Age and IMDb listeners reload from now on.
        owner.allow = true;
        owner.WS.ReadFromWebService(Request);


    }


}
