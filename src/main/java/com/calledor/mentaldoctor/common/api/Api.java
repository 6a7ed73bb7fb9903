/*
 * Builds one ready-to-run GHClient per server command, for Android components that hold a Context.
 * Each static method creates a fresh client, points it at the base URL, adds a "cmd" parameter
 * that names the server operation, adds that operation's arguments, and registers the caller's
 * handler as both decoder and result callback. The client is then returned without being started.
 * The methods share no state. Two of them, startPlay and selectContents, put in their own default
 * handler when the caller passes null, so they can be used without handling the reply.
 */
package com.calledor.mentaldoctor.common.api;

import android.content.Context;
import android.util.Log;

import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;

/**
 * Every method is static and builds a new GHClient on each call, so no client is shared between
 * two requests and the class holds no fields.
 */
public class Api {
	/**
	 * Sends the credentials together with device identity: deviceID and appVersion are read from
	 * the given context through Utils when the client is built, and deviceTypeID and storeTypeID
	 * are the fixed DEVICE_TYPE_ANDROID and STORE_TYPE_GOOGLE codes from CodeConstants.
	 */
	public static GHClient loginUser(final Context context, final String userID, final String userPWD, final String regType, final String registrationKey, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		// The base URL is looked up on every call rather than kept in this class, so each client
		// takes whatever ServerConstants.Address returns at the moment it is built.
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		// The server tells operations apart only by this cmd value; all methods send to the same
		// base URL and differ only in cmd and the parameters that follow.
		c.addParameter("cmd", "ApiUser.loginUser");
		c.addParameter("userID", userID);
		c.addParameter("userPWD", userPWD);
		c.addParameter("regType", regType);
		c.addParameter("deviceID", Utils.androidId(context));
		c.addParameter("deviceTypeID", CodeConstants.DEVICE_TYPE_ANDROID);
		c.addParameter("storeTypeID", CodeConstants.STORE_TYPE_GOOGLE);
		c.addParameter("appVersion", Utils.versionName(context));
		c.addParameter("registrationKey", registrationKey);

		// One handler object does both jobs, decoding the response and receiving the result, and
		// it is passed on unchanged, so a null handler reaches GHClient as null in every method
		// except startPlay and selectContents.
		c.setDecoder(handler);
		c.addHandler(handler);
		// Nothing here starts the request; the caller decides when, and whether, the returned
		// client runs.
		return c;
	}
	
	/**
	 * Same device fields as loginUser, plus userName, sent under the ApiUser.saveUser command.
	 */
	public static GHClient saveUser(final Context context, final String userID, final String userPWD, final String regType, final String userName, final String registrationKey, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.saveUser");
		c.addParameter("userID", userID);
		c.addParameter("userPWD", userPWD);
		c.addParameter("regType", regType);
		c.addParameter("userName", userName);
		c.addParameter("deviceID", Utils.androidId(context));
		c.addParameter("deviceTypeID", CodeConstants.DEVICE_TYPE_ANDROID);
		c.addParameter("storeTypeID", CodeConstants.STORE_TYPE_GOOGLE);
		c.addParameter("appVersion", Utils.versionName(context));
		c.addParameter("registrationKey", registrationKey);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * userNumber goes through the int form of addParameter; getUserInfo sends no other argument.
	 */
	public static GHClient getUserInfo(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.getUserInfo");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getListOfCategory(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfCategory");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * categoryNumber and sub_type are passed exactly as given; this code applies no range check or
	 * default to either.
	 */
	public static GHClient getListOfCategoryContents(final Context context, final int userNumber, final int categoryNumber, final int sub_type, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfCategoryContents");
		c.addParameter("userNumber", userNumber);
		c.addParameter("categoryNumber", categoryNumber);
		c.addParameter("sub_type", sub_type);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getInfoOfContents(final Context context, final int userNumber, final int contentsNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getInfoOfContents");
		c.addParameter("userNumber", userNumber);
		c.addParameter("contentsNumber", contentsNumber);

		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Unlike most list calls, the search sends no userNumber, only the text typed by the caller.
	 */
	public static GHClient getListOfSearchContents(final Context context, final String searchText, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfSearchContents");
		c.addParameter("searchText", searchText);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * contentsNumber arrives here as a String, while getInfoOfContents takes it as an int; the
	 * signature lists it before userNumber, but it is added after userNumber.
	 */
	public static GHClient setBookmark(final Context context, final String contentsNumber, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.setBookmark");
		c.addParameter("userNumber", userNumber);
		c.addParameter("contentsNumber", contentsNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Sends the same device identity fields as loginUser, together with userNumber and the push
	 * registrationKey, under the ApiBase.introProcess command.
	 */
	public static GHClient introProcess(final Context context, final int userNumber, final String registrationKey, final boolean autoLogin, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiBase.introProcess");
		c.addParameter("userNumber", userNumber);
		c.addParameter("deviceID", Utils.androidId(context));
		c.addParameter("deviceTypeID", CodeConstants.DEVICE_TYPE_ANDROID);
		c.addParameter("storeTypeID", CodeConstants.STORE_TYPE_GOOGLE);
		c.addParameter("appVersion", Utils.versionName(context));
		c.addParameter("registrationKey", registrationKey);
		// The boolean is sent as a one-letter flag: true becomes "Y" and false becomes "N".
		c.addParameter("autoLogin", autoLogin ? "Y" : "N");
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getListOfBookmark(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfBookmark");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getMainData(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getMainData");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * albumNumber is optional on the wire: when it equals the empty string the parameter is left
	 * out entirely, and name is always sent.
	 */
	public static GHClient saveMyAlbum(final Context context, final int userNumber, final String albumNumber, final String name, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.saveMyAlbum");
		c.addParameter("userNumber", userNumber);
		// The check compares against "" only, so "7" sends albumNumber=7 and "" sends nothing,
		// while a null albumNumber fails the equals test and is added as a parameter.
		if(!"".equals(albumNumber))
		{
			c.addParameter("albumNumber", albumNumber);
		}
		
		c.addParameter("name", name);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}

	public static GHClient getListOfMyAlbum(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfMyAlbum");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * seqs is passed through as one string; whatever list format the server expects must already
	 * be built by the caller.
	 */
	public static GHClient deleteMyAlbum(final Context context, final String seqs, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.deleteMyAlbum");
		c.addParameter("seqs", seqs);
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Both contentsNumber and albumNumber are Strings here and are sent unchanged with the user's
	 * number.
	 */
	public static GHClient addPlayListOfMyAlbum(final Context context, final int userNumber, final String contentsNumber, final String albumNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.addPlayListOfMyAlbum");
		c.addParameter("userNumber", userNumber);
		c.addParameter("contentsNumber", contentsNumber);
		c.addParameter("albumNumber", albumNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Fetches the play list of one album, identified by albumNumber and sent together with
	 * userNumber.
	 */
	public static GHClient getListOfMyPlay(final Context context, final int userNumber, final String albumNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfMyPlay");
		c.addParameter("userNumber", userNumber);
		c.addParameter("albumNumber", albumNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getListOfRecentPlay(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfRecentPlay");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Can be called with a null handler to fire the request and ignore the reply.
	 */
	public static GHClient startPlay(final Context context, final int userNumber, final String contentsNumber, GHHandler<?> handler)
	{
		// The default is needed because the handler is also set as the decoder; a null argument is
		// replaced before the client is built.
		if(handler == null)
		{
			// Both callbacks do nothing and return null, so with the default handler the reply and
			// any failure are thrown away.
			handler = new GHHandler<JSONObject>(1) {
				@Override
				public GBean result(GBean c, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
					//nop
					return null;
				}

				@Override
				public GBean fail(GBean c, String errorMessage) {
					//nop
					return null;
				}
			};
		}
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.startPlay");
		c.addParameter("userNumber", userNumber);
		c.addParameter("contentsNumber", contentsNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Three methods share the ApiMain.deleteMyContents command and differ only in the numeric type
	 * they send and in whose number scopes the delete.
	 */
	public static GHClient deleteMyBookmarkContents(final Context context, final int userNumber, final String seqs, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.deleteMyContents");
		c.addParameter("userNumber", userNumber);
		// This method sends type 1, deleteMyRecentPlayContents sends 2, and deleteMyPlayContents
		// sends 3; swapping these values would delete from a different list on the server.
		c.addParameter("type", 1);
		c.addParameter("seqs", seqs);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient deleteMyRecentPlayContents(final Context context, final int userNumber, final String seqs, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.deleteMyContents");
		c.addParameter("userNumber", userNumber);
		c.addParameter("type", 2);
		c.addParameter("seqs", seqs);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Unlike the other two delete methods, this one is scoped by albumNumber and sends no
	 * userNumber.
	 */
	public static GHClient deleteMyPlayContents(final Context context, final String albumNumber, final String seqs, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.deleteMyContents");
		c.addParameter("albumNumber", albumNumber);
		c.addParameter("type", 3);
		c.addParameter("seqs", seqs);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}

	/**
	 * The old and new passwords are sent together with userNumber in the same request, as given by
	 * the caller.
	 */
	public static GHClient modifyUserPWD(final Context context, final int userNumber, final String oldPWD, final String newPWD, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.modifyUserPWD");
		c.addParameter("userNumber", userNumber);
		c.addParameter("oldPWD", oldPWD);
		c.addParameter("newPWD", newPWD);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Needs only the userID; no userNumber is sent, so it can be used before login.
	 */
	public static GHClient findUserPWD(final Context context, final String userID, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.findUserPWD");
		c.addParameter("userID", userID);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Sends userNumber and nothing else; the command carries no flag value, so the request sends
	 * no new flag setting.
	 */
	public static GHClient updateUserPushFlag(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.updateUserPushFlag");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * inquireType is sent as an int with the title and contents; no validation is done before
	 * sending.
	 */
	public static GHClient requestInquire(final Context context, final int userNumber, final int inquireType, final String title, final String contents, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.requestInquire");
		c.addParameter("userNumber", userNumber);
		c.addParameter("inquireType", inquireType);
		c.addParameter("title", title);
		c.addParameter("contents", contents);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getListOfInquire(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfInquire");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * type selects which board list is returned and is forwarded unchanged.
	 */
	public static GHClient getListOfBoard(final Context context, final int userNumber, final int type, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfBoard");
		c.addParameter("userNumber", userNumber);
		c.addParameter("type", type);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}

	/**
	 * userProfileImg is sent as a String, not a file, so an image must be stored on the server
	 * first and referred to here.
	 */
	public static GHClient modifyUser(final Context context, final int userNumber, final String userName, final String userProfileImg, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.modifyUser");
		c.addParameter("userNumber", userNumber);
		c.addParameter("userName", userName);
		c.addParameter("userProfileImg", userProfileImg);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * contentsNumber is an int here, and the comment text goes in the parameter named contents.
	 */
	public static GHClient saveComment(final Context context, final int userNumber, final int contentsNumber, final String contents, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.saveComment");
		c.addParameter("userNumber", userNumber);
		c.addParameter("contentsNumber", contentsNumber);
		c.addParameter("contents", contents);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getListOfComment(final Context context, final int userNumber, final int contentsNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfComment");
		c.addParameter("userNumber", userNumber);
		c.addParameter("contentsNumber", contentsNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	/**
	 * userNumber is sent along with the candidate name.
	 */
	public static GHClient duplicateUserName(final Context context, final int userNumber, final String userName, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.duplicateUserName");
		c.addParameter("userNumber", userNumber);
		c.addParameter("userName", userName);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * The File object itself is handed to addParameter under the key FILE, rather than its path,
	 * and no user number goes with it.
	 */
	public static GHClient fileUpload(final Context context, final File file, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiBase.fileUpload");
		c.addParameter("FILE", file);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}

	public static GHClient setUserSerialCode(final Context context, final int userNumber, final String serialCode, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.setUserSerialCode");
		c.addParameter("userNumber", userNumber);
		c.addParameter("serialCode", serialCode);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Converts the single id to text and delegates, so 42 is sent as seqs="42" and both overloads
	 * share the same default handler and request setup.
	 */
	public static GHClient selectContents(final Context context, final int userNumber, final int contentsNumber, GHHandler<?> handler)
	{
		return selectContents(context, userNumber, String.valueOf(contentsNumber), handler);
	}
	
	public static GHClient selectContents(final Context context, final int userNumber, final String seqs, GHHandler<?> handler)
	{
		// With no handler supplied, the reply is used to refill MediaManager.
		if(handler == null)
		{
			// Default handler replaces the MediaManager contents with the returned list
			handler = new GHHandler<JSONArray>(2) {
				@Override
				public GBean result(GBean c, JSONArray entity, int returnCode, String returnMessage, JSONObject responseData) {
					// The list is replaced only when the code equals Constants.RETURN_SUCCESS and
					// the array has at least one element; an empty array or any other code leaves
					// the current MediaManager contents in place.
					if (returnCode == Constants.RETURN_SUCCESS && entity.length() != 0) {
						MediaManager mMediaManager = MediaManager.getInstance(context);
						// Clearing first makes the call a replacement rather than an append: a
						// reply of 3 items leaves exactly those 3 items, in array order, instead
						// of adding them after the old ones.
						mMediaManager.clearContents();
						for(int idx = 0; idx < entity.length(); idx++) {
							// Each element is read through the Json.Arr helper and added in index
							// order, so the order in MediaManager follows the server's order.
							JSONObject jso = Json.Arr.getJSONObject(entity,idx);
							mMediaManager.addContents(jso);
							Log.d("NowPlayUpdateReceiver", "update NowPlayList with " + Json.Obj.getString(jso, "contentsNumber") +" into MediaManager");
						}
					}
					// The returned GBean is null for both callbacks; the only effect of the
					// default handler is the change to MediaManager.
					return null;
				}
				// A failed request changes nothing in MediaManager, so the previous list keeps
				// playing.
				@Override
				public GBean fail(GBean c, String errorMessage) {
					//nop
					return null;
				}
			};
		}
		
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.selectContents");
		c.addParameter("userNumber", userNumber);
		c.addParameter("seqs", seqs);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}

	/**
	 * orderType is forwarded as given to set the sort order of the now-playing list.
	 */
	public static GHClient getListOfNowPlay(final Context context, final int userNumber, final String orderType, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfNowPlay");
		c.addParameter("userNumber", userNumber);
		c.addParameter("orderType", orderType);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}

	/**
	 * Sends only the two numbers no and cno, with no userNumber.
	 */
	public static GHClient changeNowPlayOrder(final Context context, final int no, final int cno, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.changeNowPlayOrder");
		c.addParameter("no", no);
		c.addParameter("cno", cno);		

		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * seqs comes before userNumber in the signature, like deleteMyAlbum; both are sent as given.
	 */
	public static GHClient deleteNowPlay(final Context context, final String seqs, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.deleteNowPlay");
		c.addParameter("seqs", seqs);
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Sends the month count and a deviceTypeID given as the literal 1, not the CodeConstants value
	 * that loginUser uses.
	 */
	public static GHClient buyStartItem(final Context context, final int userNumber, final int month, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.buyStartItem");
		c.addParameter("userNumber", userNumber);
		c.addParameter("month", month);
		c.addParameter("deviceTypeID", 1);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * The full receipt string travels under the key receipt, next to verifyValue and the
	 * paymentNumber; deviceTypeID is again the literal 1.
	 */
	public static GHClient buyEndItem(final Context context, final int userNumber, final int paymentNumber, final String receiptFull, final String verifyValue, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.buyEndItem");
		c.addParameter("userNumber", userNumber);
		c.addParameter("paymentNumber", paymentNumber);
		c.addParameter("deviceTypeID", 1);
		c.addParameter("receipt", receiptFull);
		c.addParameter("verifyValue", verifyValue);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Sends the same receipt and verifyValue keys as buyEndItem, but no paymentNumber or
	 * deviceTypeID, only userNumber.
	 */
	public static GHClient endInAppPayUseForAndroid(final Context context, final int userNumber, final String receiptFull, final String verifyValue, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.endInAppPayUseForAndroid");
		c.addParameter("userNumber", userNumber);
		c.addParameter("receipt", receiptFull);
		c.addParameter("verifyValue", verifyValue);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getListOfDiagnosis(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.getListOfDiagnosis");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * diagnosisNumber picks the diagnosis whose check items are listed for this user.
	 */
	public static GHClient getListOfDiagnosisCheck(final Context context, final int diagnosisNumber, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.getListOfDiagnosisCheck");
		c.addParameter("diagnosisNumber", diagnosisNumber);
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * The score is passed as an int together with diagnosisNumber; no range check is made here.
	 */
	public static GHClient getInfoOfDiagnosisResult(final Context context, final int diagnosisNumber, final int score, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.getInfoOfDiagnosisResult");
		c.addParameter("diagnosisNumber", diagnosisNumber);
		c.addParameter("score", score);
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Takes no user or item argument; the request carries only the command.
	 */
	public static GHClient getListOfPrice(final Context context, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getListOfPrice");
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * reviewNumber is always sent as an int, whatever its value; the code has no branch that
	 * leaves it out.
	 */
	public static GHClient saveReview(final Context context, final int reviewNumber, final int userNumber, final String title, final String contents, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.saveReview");
		c.addParameter("reviewNumber", reviewNumber);
		c.addParameter("userNumber", userNumber);
		c.addParameter("title", title);
		c.addParameter("contents", contents);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	public static GHClient getListOfReview(final Context context, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.getListOfReview");
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Looks up one review by reviewNumber, sending userNumber alongside it.
	 */
	public static GHClient getInfoOfReview(final Context context, final int reviewNumber, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.getInfoOfReview");
		c.addParameter("reviewNumber", reviewNumber);
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Deletes by reviewNumber, with userNumber sent in the same request.
	 */
	public static GHClient deleteReview(final Context context, final int reviewNumber, final int userNumber, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiUser.deleteReview");
		c.addParameter("reviewNumber", reviewNumber);
		c.addParameter("userNumber", userNumber);
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Like getListOfPrice, sends only the command with no user or device data.
	 */
	public static GHClient getPhrase(final Context context, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getPhrase");
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
	
	/**
	 * Sends only the command; the local app version is not attached here, unlike loginUser and
	 * introProcess.
	 */
	public static GHClient getAppVersion(final Context context, GHHandler<?> handler)
	{
		GHClient c = new GHClient(context);
		c.setUri(ServerConstants.Address.getBaseUrl());
		
		c.addParameter("cmd", "ApiMain.getAppVersion");
		
		c.setDecoder(handler);
		c.addHandler(handler);
		return c;
	}
}
