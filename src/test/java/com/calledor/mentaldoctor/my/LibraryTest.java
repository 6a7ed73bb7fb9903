/*
 * Tests the user's library screens for the demo user (number 1): albums, the contents of an album,
 * bookmarks and recent plays. Each test first prepares data by calling the backend with api(),
 * then logs in and works the screens. It checks both the rows on screen and what the backend now
 * holds. List rows are read and tapped through MyTestBase's rows and tapRow, which lay the list
 * out at a fixed phone size so its rows exist as child views. Every screen that deletes shows a
 * confirmation first, which confirm() accepts.
 */
package com.calledor.mentaldoctor.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.my.ui.MyAlbumListActivity;
import com.calledor.mentaldoctor.my.ui.MyBookmarkListActivity;
import com.calledor.mentaldoctor.my.ui.MyContentsActivity;
import com.calledor.mentaldoctor.my.ui.MyPageActivity;
import com.calledor.mentaldoctor.my.ui.MyPlayListActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseActivity;
import com.calledor.mentaldoctor.my.ui.MyRecentPlayListActivity;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;
import com.calledor.mentaldoctor.util.Json;

import org.json.JSONArray;
import org.junit.Test;

/** Issue 12, jobs 30-34: albums, bookmarks and recent plays. The demo user (1) holds no plan. */
public class LibraryTest extends MyTestBase {

    /** Job 30 (and L2's dialog bindings): with no album yet, the detail page asks for one, creates it and adds the content. */
    @Test
    public void detailAddsContentToANewAlbum() throws Exception {
        // The demo user starts with no album, so the add-to-album tap opens the create dialog
        // first.
        login("demo@example.com", "demo1234");
        click(detail(101), R.id.txtAddPlaylist);
        assertEquals(app.getString(R.string.category_contents_add_album), toast());
        Dialog add = dialog();
        type(add, R.id.edtAlbumName, "아침 명상");
        tap(add, R.id.btnConfirm);
        Dialog albums = dialog();
        // The new album is the only row in the album list dialog, and tapping it adds content 101.
        tapRow((ListView) albums.findViewById(R.id.listView), 0, 0);

        assertEquals(app.getString(R.string.category_contents_add_albumed), toast());
        // The backend's entity array confirms the album and its single content.
        JSONArray mine = api("ApiMain.getListOfMyAlbum", "userNumber", "1").getJSONArray("entity");
        assertEquals("아침 명상", mine.getJSONObject(0).getString("name"));
        assertEquals(1, mine.getJSONObject(0).getInt("contentsCount"));
    }

    /** Job 31: My page → my contents → albums: create one, rename it, delete one selected, then all. */
    @Test
    public void albumsAreCreatedRenamedAndDeleted() throws Exception {
        // An album already on the server, so the new one becomes the second row.
        api("ApiMain.saveMyAlbum", "userNumber", "1", "name", "기존");
        MainActivity main = login("demo@example.com", "demo1234");
        click(main, R.id.smenuMy);
        click(next(MyPageActivity.class), R.id.rltMyContents);
        click(next(MyContentsActivity.class), R.id.menuPlayList);
        MyAlbumListActivity albums = next(MyAlbumListActivity.class);

        click(albums, R.id.textNew);
        Dialog add = dialog();
        type(add, R.id.edtAlbumName, "아침");
        tap(add, R.id.btnConfirm);
        assertEquals(app.getString(R.string.album_saved), alert());
        assertEquals(2, rows(albums).getChildCount());

        click(albums, R.id.btnAlbumEdit);
        // Row 1 is the album just created, because the existing album stays first.
        tapRow(rows(albums), 1, R.id.editAlbum);
        Dialog rename = dialog();
        type(rename, R.id.edtAlbumName, "저녁");
        tap(rename, R.id.btnConfirm);
        assertEquals(app.getString(R.string.album_saved_edit), alert());
        assertTrue(text(albums), text(albums).contains("저녁"));

        // Selecting row 0 deletes the existing album and leaves only the renamed one.
        tapRow(rows(albums), 0, 0);
        click(albums, R.id.deleteBTN);
        confirm();
        assertEquals(1, rows(albums).getChildCount());
        assertTrue(text(albums), text(albums).contains("저녁") && !text(albums).contains("기존"));

        click(albums, R.id.deleteAllBTN);
        confirm();
        assertEquals(0, rows(albums).getChildCount());
        // Delete-all empties the screen and also removes the albums on the backend.
        assertEquals(0, api("ApiMain.getListOfMyAlbum", "userNumber", "1").getJSONArray("entity").length());
    }

    /** Job 31's checks: a blank name, deleting with nothing selected, deleting with no album. */
    @Test
    public void albumEditsAreRefusedAsTheCodeDoes() {
        login("demo@example.com", "demo1234");
        MyAlbumListActivity albums = start(MyAlbumListActivity.class);

        click(albums, R.id.textNew);
        Dialog add = dialog();
        // A name of only spaces counts as blank, and the dialog stays open for a new try.
        type(add, R.id.edtAlbumName, "   ");
        tap(add, R.id.btnConfirm);
        assertEquals(app.getString(R.string.add_album_name_empty), alert());
        assertTrue(add.isShowing());
        tap(add, R.id.btnDismiss);

        // In edit mode, delete with nothing selected and delete-all with no albums each give their
        // own alert.
        click(albums, R.id.btnAlbumEdit);
        click(albums, R.id.deleteBTN);
        assertEquals(app.getString(R.string.my_album_list_select_album), alert());
        click(albums, R.id.deleteAllBTN);
        assertEquals(app.getString(R.string.my_album_list_not_delete), alert());
    }

    /** Job 32: an album plays its free items (no plan), sends a paid one to purchase, deletes a row. */
    @Test
    public void albumPlaysFreeItemsAndDeletesRows() throws Exception {
        // Saving an album returns its new number in entity, which the next calls use.
        int album = api("ApiMain.saveMyAlbum", "userNumber", "1", "name", "내 앨범").getInt("entity");
        api("ApiMain.addPlayListOfMyAlbum", "userNumber", "1", "albumNumber", "" + album, "contentsNumber", "101");
        api("ApiMain.addPlayListOfMyAlbum", "userNumber", "1", "albumNumber", "" + album, "contentsNumber", "102");
        login("demo@example.com", "demo1234");
        MyAlbumListActivity albums = start(MyAlbumListActivity.class);
        tapRow(rows(albums), 0, 0);
        MyPlayListActivity list = next(MyPlayListActivity.class);
        assertEquals(2, rows(list).getChildCount());

        click(list, R.id.btnPlayAll);
        // Without a plan, play-all warns first and then plays only what is free. Content 101
        // becomes the current item.
        assertEquals(app.getString(R.string.play_condition_kind), alert());
        assertStarted(PlayerActivity.class);
        assertEquals("101", Json.Obj.getString(MediaManager.getInstance(app).getCurrentContents(), "contentsNumber"));

        // The second row holds content 102, which needs a plan, so its play button opens the
        // purchase screen.
        tapRow(rows(list), 1, R.id.play);
        assertStarted(MyPurchaseActivity.class);

        click(list, R.id.btnEdit);
        // Deleting row 0 removes 101, so 102 is the one left on the server.
        tapRow(rows(list), 0, 0);
        click(list, R.id.btnDeleteSelected);
        confirm();
        assertEquals(1, rows(list).getChildCount());
        assertEquals("102", api("ApiMain.getListOfMyPlay", "userNumber", "1", "albumNumber", "" + album)
                .getJSONArray("entity").getJSONObject(0).getString("contentsNumber"));
        // After a deletion the screen sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    /** Job 33: the toolbar's bookmark button lists the bookmarks, plays them all and deletes a selected one. */
    @Test
    public void bookmarksPlayAndDelete() throws Exception {
        api("ApiMain.setBookmark", "userNumber", "1", "contentsNumber", "101");
        api("ApiMain.setBookmark", "userNumber", "1", "contentsNumber", "103");
        MainActivity main = login("demo@example.com", "demo1234");
        click(main, R.id.bookmarkBtn);
        MyBookmarkListActivity list = next(MyBookmarkListActivity.class);
        assertEquals(2, rows(list).getChildCount());
        MediaManager media = MediaManager.getInstance(app);
        // The media manager already knows the bookmarks loaded by the list screen.
        assertTrue(media.isBookmarkContents("103"));

        click(list, R.id.allPlayButton);
        confirm();
        assertStarted(PlayerActivity.class);
        // Play-all queues both bookmarks.
        assertEquals(2, media.getPlayList().size());

        click(list, R.id.editButton);
        // Row 0 is 103, the bookmark added last, so the list shows the newest first. Content 101
        // is kept, as the title check and isBookmarkContents show.
        tapRow(rows(list), 0, 0);
        click(list, R.id.selectedDeleteButton);
        confirm();
        assertEquals(1, rows(list).getChildCount());
        assertTrue(text(list), text(list).contains("호흡으로 불안 내려놓기"));
        assertTrue(!media.isBookmarkContents("103") && media.isBookmarkContents("101"));
        assertEquals(1, api("ApiMain.getListOfBookmark", "userNumber", "1").getJSONArray("entity").length());
    }

    /** Job 34: home's recent button lists the recent plays, plays one and deletes them all. */
    @Test
    public void recentPlaysPlayAndDelete() throws Exception {
        api("ApiMain.startPlay", "userNumber", "1", "contentsNumber", "101");
        api("ApiMain.startPlay", "userNumber", "1", "contentsNumber", "105");
        MainActivity main = login("demo@example.com", "demo1234");
        click(main, R.id.btnMainRecent);
        MyRecentPlayListActivity list = next(MyRecentPlayListActivity.class);
        assertEquals(2, rows(list).getChildCount());

        // Row 0 holds 105, the content played last, so recent plays are listed newest first.
        tapRow(rows(list), 0, R.id.play);
        assertStarted(PlayerActivity.class);
        assertEquals("105", Json.Obj.getString(MediaManager.getInstance(app).getCurrentContents(), "contentsNumber"));

        click(list, R.id.editButton);
        click(list, R.id.allDeleteButton);
        confirm();
        assertEquals(0, rows(list).getChildCount());
        assertEquals(0, api("ApiMain.getListOfRecentPlay", "userNumber", "1").getJSONArray("entity").length());
    }

    /** Jobs 32-34's checks: an empty album's view; empty lists and selections refuse deletes. */
    @Test
    public void emptyListsRefuseDeletes() throws Exception {
        int album = api("ApiMain.saveMyAlbum", "userNumber", "1", "name", "빈 앨범").getInt("entity");
        login("demo@example.com", "demo1234");
        // The album number is passed as a string extra, along with the album's name.
        MyPlayListActivity empty = start(MyPlayListActivity.class, new Intent(app, MyPlayListActivity.class)
                .putExtra("albumNumber", "" + album).putExtra("albumName", "빈 앨범"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.containerPlayEmpty).getVisibility());
        click(empty, R.id.btnEmpyClose);
        assertTrue(empty.isFinishing());

        MyRecentPlayListActivity list = start(MyRecentPlayListActivity.class);
        click(list, R.id.editButton);
        // With no recent plays, delete-selected and delete-all each give their own alert.
        click(list, R.id.selectedDeleteButton);
        assertEquals(app.getString(R.string.my_play_list_select_content), alert());
        click(list, R.id.allDeleteButton);
        assertEquals(app.getString(R.string.my_play_list_not_delee_contents), alert());
    }
}
