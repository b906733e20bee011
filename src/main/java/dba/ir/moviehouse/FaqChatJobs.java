/*
 * Builds the Chats request for the thread between Main.Me.user and frg_manager.user and sends it
 * through the fragment's WebService; FaqChat's listener handles the reply.
 */
package dba.ir.moviehouse;

import dba.ir.moviehouse.ItemsClass.CreateRequest;
import dba.ir.moviehouse.ItemsClass.CreateRequest.LoadType;
import dba.ir.moviehouse.ItemsClass.Requests;

class FaqChatJobs {
    final FaqChat chat;

    FaqChatJobs(final FaqChat chat) {
        this.chat = chat;
    }

    void Load(boolean showIcon) {
        frg_manager.obj = Main.Me;
        CreateRequest req = new CreateRequest(Requests.Chats, LoadType.Loading);
        req.AddKey("UserId", Main.Me.user.Id);
        req.AddKey("FriendId", frg_manager.user.Id);
        req.IsSwipRefresh = showIcon;
        chat.WS.ReadFromWebService(req);
    }
}
