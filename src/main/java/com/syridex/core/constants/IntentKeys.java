/*
 * Holds only public static final String constants, each a fixed name that two pieces of code can
 * share, so that a value stored under one constant is read back under the same constant. Every
 * field is a compile-time constant, so Java copies its value into each class that uses it, and a
 * changed value takes effect there only after that class is recompiled. Lookups by such names
 * compare the strings themselves, so two constants with the same value would reach the same entry.
 * As written, every value is distinct.
 */
package com.syridex.core.constants;

/**
 * Only the static fields matter here. Callers use them as IntentKeys.NAME, with no instance and no
 * methods involved.
 */
public class IntentKeys {
	/**
	 * Intent所需要使用的所有key
	 */
	public static final String ID = "id";
	/**
	 * Every value except ACTION_MAIN is the field name in lower case. For example, ID holds "id"
	 * and PLAN_ID holds "plan_id", so the name alone tells the stored text.
	 */
	public static final String APP = "app";
	public static final String CAT = "cat";
	public static final String URL = "url";
	public static final String READ = "read";
	public static final String AGE = "age";
	public static final String STEP = "step";
	public static final String BOOK = "book";
	public static final String KEEP = "keep";
	public static final String SEND = "send";
	public static final String TYPE = "type";
	public static final String HIMI = "himi";
	public static final String FROM = "from";
	public static final String INDEX = "index";
	public static final String SCENE = "scene";
	public static final String UTYPE = "utype";
	public static final String STATE = "state";
	public static final String LEVEL = "level";
	public static final String PHOTO = "photo";
	public static final String LOGIN = "login";
	public static final String DIMEN = "dimen";
	public static final String TITLE = "title";
	public static final String BINDER = "binder";
	public static final String BUTTON = "button";
	public static final String ACTION = "action";
	public static final String SIGNIN = "signin";
	public static final String CAMPUS = "campus";
	public static final String MOBILE = "mobile";
	public static final String LOGOUT = "logout";
	public static final String REASON = "reason";
	public static final String NEWPWD = "newpwd";
	public static final String CONFIG = "config";
	public static final String LISTEN = "listen";
	public static final String VERSION = "version";
	/**
	 * PLAN_ID, STEP_ID and TASK_ID differ from PLAN_STATUS, STEP and USER_PLAN_ID, so a value
	 * written under one of them is not found under a similar-looking one.
	 */
	public static final String PLAN_ID = "plan_id";
	public static final String STEP_ID = "step_id";
	public static final String TASK_ID = "task_id";
	public static final String TIMEOUT = "timeout";
	public static final String RAWBOOK = "rawbook";
	public static final String GET_BOOK = "get_book";
	public static final String SELFINFO = "selfinfo";
	public static final String PLAN_MAP = "plan_map";
	public static final String DONE_TASK = "done_task";
	public static final String TASK_DATA = "task_data";
	public static final String BOOK_PATH = "book_path";
	public static final String AUDIO_PATH = "audio_path";
	public static final String FOLDER_PATH = "folder_path";
	public static final String PLAN_STATUS = "plan_status";
	public static final String RESOURCE_ID = "resource_id";
	public static final String LOCK_SCREEN = "lock_screen";
	public static final String EXTEND_DAYS = "extend_days";
	public static final String EXTEND_PLAN_TIME = "extend_plan_time";
	/**
	 * The EXTRA_ prefix is part of the string. EXTRA_TYPE ("extra_type") and TYPE ("type") are
	 * therefore separate keys and cannot be swapped for each other.
	 */
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_BOOLEAN = "extra_boolean";
	public static final String EXTRA_LOGIN = "extra_login";
	public static final String EXTRA_SHOW_CHOOSE_IDENTITY  = "extra_show_choose_identity";
	
	/**
	 * WORD_INDEX and WORD_BOOK_INDEX are separate entries. A reader using the other one than the
	 * writer gets no value back.
	 */
	public static final String WORD_INDEX = "word_index"; 
	public static final String WORD_BOOK_INDEX = "word_book_index";
	
	public static final String LEARN_WORD_BOOK_CHAPTER = "learn_word_book_chapter";
	public static final String LEARNING_TYPE = "learning_type";
	public static final String FINISH_WORD_BOOK_CHAPTER = "finish_word_book_chapter";
	public static final String LOGIN_TYPE = "login_type";
	/**
	 * QQ_LOGIN and WECHAT_LOGIN are plain strings like the rest. Nothing here links them to
	 * LOGIN_TYPE, so whether they act as keys or as values stored under LOGIN_TYPE is decided
	 * where they are used.
	 */
	public static final String QQ_LOGIN = "qq_login";
	public static final String WECHAT_LOGIN = "wechat_login";
	public static final String OPENID = "openid";
	public static final String UNIONID = "unionid";
	public static final String NAME = "name";
	public static final String SEX = "sex";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String STARS = "stars";
	
	public static final String AVATAR = "avatar";
	public static final String BUY_AVATAR = "buy_avatar";
	public static final String GUIDE_READING = "guide_reading";
	public static final String UPDATE_INFO = "update_info";
	
	public static final String BIRTHDAY = "birthday";
	public static final String PHOTO_ID = "photo_id";
	public static final String USER_REWARDS = "user_rewards";
	public static final String DATE = "date";
	
	/**
	 * EXTEND_PLAN_STEP_TIME, EXTEND_PLAN_TIME and EXTEND_DAYS are three distinct strings, even
	 * though they sit in different groups.
	 */
	public static final String EXTEND_PLAN_STEP_TIME = "extend_plan_step_time";
	public static final String IDENTITY = "identity";
	public static final String READ_DONE = "read_done";
	
	public static final String PASSWORD = "password"; // 密码
	public static final String SMS_CODE = "sms_code"; // 验证码
	
	public static final String MUSIC_ON = "music_on";
	public static final String SOUND_ON = "sound_on";//音效
	public static final String APP_INDEX = "app_index";
	
	public static final String STORY_LIST = "story_list";
	public static final String STU_PROFILE = "stu_profile";
	
	public static final String AUDIO_INDEX = "audio_index";
	
	public static final String STORY_DETAIL = "story_detail";
	public static final String STORY_ALL_EPISODES = "story_all_episodes";
	public static final String STORY_EPISODE_DETAIL = "story_episode_detail";
	
	public static final String DOWNLOAD_DISNEY_BOOK = "download_disney_book"; 
	public static final String RESET_PHOTO = "reset_photo";
	
	public static final String SIGNUP_BETATEST = "signup_betatest";
	//找回密码或重置密码的类型
	public static final String PASSWORD_TYPE = "password_type";
	public static final String FORGET_PASSWORD = "forget_password";
	public static final String P = "p";
	public static final String CATEGORY_ID = "category_id";
	public static final String DISNEY_BOOK_LIST = "disney_book_list";
	public static final String EXTRA_UNIT_ID = "extra_unit_id";
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_NAME = "extra_name";
	public static final String CHECKIN = "checkin";
	public static final String CHECKIN_DETAIL = "checkin_detail";
	public static final String CHECKIN_REWARD = "checkin_reward";
	public static final String CHECKIN_REWARDS_STATE = "checkin_rewards_state"; 
	public static final String CHECKIN_DATE = "checkin_date";
	
	public static final String PRODUCT_ID = "product_id";
	public static final String COUNT = "count";
	public static final String PAY_TYPE = "pay_type";
	public static final String APPID = "appid";
	public static final String USER_PLAN_ID = "user_plan_id";
	public static final String AUTO_SIGNIN = "auto_signin";
	/**
	 * ACTION_MAIN is the one value that is not the lower-cased field name. It is a dotted,
	 * package-style string, and it must match character for character wherever it is compared.
	 */
	public static final String ACTION_MAIN = "com.syridex.action.main";
	public static final String CONFIG_FREE_PLAY = "config_free_play";
	/**
	 * CN holds "cn", the same text that SentenceResult.toString compares its language against.
	 * That method uses its own literal, not this constant, so editing one leaves the other
	 * unchanged.
	 */
	public static final String CN = "cn";
	public static final String SCORE = "score";
	public static final String DUB_TYPE = "dub_type";
	public static final String BEGIN_DISNEY_QUIZ = "begin_disney_quiz";
	public static final String UPDATE_QUIZ_RESULT = "update_quiz_result";
	public static final String TRANSLATE = "translate";
	public static final String DUBBING_INDEX = "dubbing_index";
	public static final String SHOW_ALBUMS = "show_albums";
	public static final String ALBUM_INDEX = "album_index";
	
	public static final String USER_DUBBING = "user_dubbing";
	public static final String DUBBING_DETAIL = "dubbing_detail";
}
