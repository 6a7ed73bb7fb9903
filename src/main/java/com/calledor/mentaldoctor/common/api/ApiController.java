/*
 * Command names, each a module and a method joined by a dot, in the form that getControllerUrl
 * places after cmd=. The module prefix groups them: ApiBase holds startup and file upload, ApiUser
 * holds account, review and diagnosis entries, and ApiMain holds content, lists, playback,
 * bookmarks and purchases. Only the string values matter outside this class, so the constant names
 * can change freely.
 */
package com.calledor.mentaldoctor.common.api;

public class ApiController {
    /**
     * The ApiBase entries are limited to these two.
     */
    public static final String INTRO_PROCESS = "ApiBase.introProcess";
    public static final String FILE_UPLOAD = "ApiBase.fileUpload";
    /**
     * User account entries: sign-up, login, profile lookup, password recovery and changes.
     */
    public static final String SAVE_USER = "ApiUser.saveUser";
    public static final String LOGIN_USER = "ApiUser.loginUser";
    public static final String SAVE_REVIEW = "ApiUser.saveReview";
    public static final String GET_USER_INFO = "ApiUser.getUserInfo";
    public static final String FIND_USER_PWD = "ApiUser.findUserPWD";
    public static final String MODIFY_USER = "ApiUser.modifyUser";
    public static final String MODIFY_USER_PWD = "ApiUser.modifyUserPWD";
    public static final String GET_LIST_OF_INQUIRE = "ApiMain.getListOfInquire";
    public static final String GET_LIST_OF_BOARD = "ApiMain.getListOfBoard";
    /**
     * The constant name is spelled CATERGORY, but its value reads Category. Renaming the constant
     * leaves the string unchanged, while editing the value changes the command name that is built.
     */
    public static final String GET_INFO_OF_CATERGORY = "ApiMain.getInfoOfCategory";
    public static final String GET_INFO_OF_CONTENTS = "ApiMain.getInfoOfContents";
    public static final String GET_LIST_OF_MY_ALBUM = "ApiMain.getListOfMyAlbum";
    public static final String GET_LIST_OF_COMMENT = "ApiMain.getListOfComment";
    public static final String DELETE_REVIEW = "ApiUser.deleteReview";

    /**
     * Main screen data and the app version check share the ApiMain prefix.
     */
    public static final String GET_MAIN_DATA = "ApiMain.getMainData";
    public static final String GET_APP_VERSION = "ApiMain.getAppVersion";

    /**
     * ApiUser and ApiMain entries are mixed from here on, so take the module from each value's
     * prefix, not from the block it sits in.
     */
    public static final String GET_LIST_OF_REVIEW = "ApiUser.getListOfReview";
    public static final String GET_INFO_OF_REVIEW = "ApiUser.getInfoOfReview";
    public static final String GET_INFO_OF_DIAGNOSIS_RESULT = "ApiUser.getInfoOfDiagnosisResult";
    public static final String GET_LIST_OF_NOW_PLAY = "ApiMain.getListOfNowPlay";
    public static final String GET_LIST_OF_MY_PLAY= "ApiMain.getListOfMyPlay";
    public static final String GET_LIST_OF_RECENT_PLAY= "ApiMain.getListOfRecentPlay";
    public static final String GET_LIST_OF_PRICE = "ApiMain.getListOfPrice";
    /**
     * Buying uses two separate command names, one for the start and one for the end.
     */
    public static final String BUY_START_ITEM = "ApiMain.buyStartItem";
    public static final String BUY_END_ITEM = "ApiMain.buyEndItem";
    public static final String GET_LIST_OF_BOOKMARK = "ApiMain.getListOfBookmark";
    /**
     * Carries the same CATERGORY spelling in its name as the info entry above, with Category in
     * the value.
     */
    public static final String GET_LIST_OF_CATERGORY = "ApiMain.getListOfCategory";
    public static final String GET_LIST_OF_DIAGNOSIS_CHECK = "ApiUser.getListOfDiagnosisCheck";
    public static final String GET_LIST_OF_DIAGNOSIS = "ApiUser.getListOfDiagnosis";
    public static final String GET_LIST_OF_CATERGORY_CONTENTS = "ApiMain.getListOfCategoryContents";
    public static final String GET_LIST_OF_SEARCH_CONTENTS = "ApiMain.getListOfSearchContents";
    public static final String SET_USER_SERIAL_CODE = "ApiMain.setUserSerialCode";
    public static final String SELECT_CONTENTS = "ApiMain.selectContents";
    public static final String DELETE_NOW_PLAY = "ApiMain.deleteNowPlay";
    public static final String CHANGE_NOW_PLAY_ORDER = "ApiMain.changeNowPlayOrder";

    public static final String ADD_PLAY_LIST_OF_MY_ALBUM = "ApiMain.addPlayListOfMyAlbum";
    public static final String REQUEST_INQUIRE = "ApiMain.requestInquire";
    public static final String SET_BOOKMARK =  "ApiMain.setBookmark";
    public static final String START_PLAY =  "ApiMain.startPlay";
    public static final String SAVE_COMMENT =  "ApiMain.saveComment";
    public static final String DELETE_MY_CONTENTS =  "ApiMain.deleteMyContents";
    public static final String SAVE_MY_ALBUM =  "ApiMain.saveMyAlbum";
    public static final String DELETE_MY_ALBUM =  "ApiMain.deleteMyAlbum";
    /**
     * Listed among ApiMain entries, but its value puts it under ApiUser, like the push flag update
     * that follows.
     */
    public static final String DUPLICATE_USER_NAME = "ApiUser.duplicateUserName";
    public static final String UPDATE_USER_PUSH_FLAG =  "ApiUser.updateUserPushFlag";
    public static final String GET_PHRASE =  "ApiMain.getPhrase";


    /**
     * The only command whose value names the Android platform.
     */
    public static final String END_IN_APP_PAY_USE_FOR_ANDROID =  "ApiMain.endInAppPayUseForAndroid";
}
