/*
 * Element and attribute names used in game.xml, matched exactly and case-sensitively by
 * TelvinixTools.init(). Element names pick which wrapper is created; the other names are
 * attributes read inside those elements.
 */
package com.telvinix.tools;

class TelvinixToolsConst {
	public static final String CHARTBOOST = "chartboost";
	public static final String APPS_FLYER = "apps_flyer";
	public static final String ZEERABBIT = "zeerabbit";
	public static final String MOCEAN = "mocean";
	public static final String CROSS_PROMO = "cross_promo";
	public static final String PUSH_WOOSH = "push_woosh";
	public static final String MORE_GAMES = "more_games";
	public static final String BILLING = "billing";
	public static final String RATE_MY_APP = "rate_my_app";
	/**
	 * The billing name and debug attributes share their strings with the offers name and debug
	 * attributes, and the same attribute name can appear under different elements.
	 */
	public static final String BILLING_NAME = "name";
	public static final String BILLING_DEBUG = "debug";
	public static final String ALAWAR_FRAMEWORK = "alawar_framework";
	public static final String NEWSLETTER = "newsletter";
	public static final String PUBLIC_KEY = "public_key";
	
	public static final String TELLAFRIEND = "tell_a_friend";
	
	public static final String VUNGLE = "vungle";
	
	public static final String FACEBOOK = "facebook";
	
	public static final String FACEBOOK_APP_ID = "facebook_app_id";
	
	/**
	 * Shared with the twitter sender attribute; the two link names are also the same string.
	 */
	public static final String FACEBOOK_SENDER = "sender";
	
	public static final String FACEBOOK_LINK = "link";
	
	public static final String TWITTER = "twitter";
	
	public static final String TWITTER_CONSUMER_KEY = "twitter_consumer_key";
	
	public static final String TWITTER_CONSUMER_SECRET = "twitter_consumer_secret";
	
	public static final String TWITTER_HOST = "twitter_host";
	
	public static final String TWITTER_SCHEME = "twitter_scheme";
	
	public static final String TWITTER_SENDER = "sender";
	
	public static final String TWITTER_LINK = "link";
	
	public static final String OFFERS = "offers";
	
	public static final String OFFERS_DEBUG = "debug";
	
	public static final String OFFERS_NAME = "name";
	
	public static final String ADMOB = "admob";
	
	public static final String DFPADMOB = "dfpadmob";
	
	public static final String APPLOVIN = "applovin";
	
	public static final String TAPJOY = "tapjoy";
	
	public static final String LOG_LEVEL = "log_level";
	
	public static final String FLURRY = "flurry";
	
	/**
	 * Unlike the other names, this one starts with a capital letter, which matters because
	 * matching is case-sensitive.
	 */
	public static final String PLAYPHONE_BILLING = "Playphone";
	
	public static final String PLAYPHONE_TAG = "playphone";
	
	public static final String GAME_CIRCLE = "game_circle";
}
