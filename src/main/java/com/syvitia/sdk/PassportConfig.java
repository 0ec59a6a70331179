/*
 * Holds a process-wide environment selector and maps it to passport and standby host URLs. Each
 * EnvironmentUrls reads the static environment on every getURL call, so setEnvironment affects all
 * later getters. The auth URLs are the host plus format strings whose placeholders the caller
 * fills, for example with String.format.
 */
package com.syvitia.sdk;

//通行证配置信息
public final class PassportConfig {	
	
	/* 运行环境 */
	public static final int ENV_DEFAULT = 0; //默认环境 

	public static final int ENV_DEVELOP = 1; //开发环境

	public static final int ENV_RELEASE = 2; //发布环境

	/**
	 * Starts at 0, equal to ENV_DEFAULT.
	 */
	private static int environment = 0; //当前环境
	
	/**
	 * The value is not validated; an unknown value falls back to the default URL in getURL.
	 */
	public static void setEnvironment(int integer) {
		environment = integer;
	}
	
	//通行证API地址
	private static final String authPathFormat = "embed/entry?scenario=%s&timezone=%s"; // 发起embed/entry
	
	/**
	 * The third placeholder is %d, so it needs an integer argument, unlike the two %s.
	 */
	private static final String authAuditPathFormat = "embed/entry?scenario=%s&timezone=%s&for_audting=%d";
	
	private static final String resultPath = "embed/result"; // 结果页的url
	
	
	/**
	 * @Filed @desc:设置域名
	 */
	
    private static final EnvironmentUrls passportHosts = new EnvironmentUrls(
            "http://accounts.develop.vendor.example/",
            "https://accounts.vendor.example/",
            "https://accounts.vendor.example/");
    
    /**
     * Same host in all three environments; these hosts have no trailing slash, unlike
     * passportHosts.
     */
    private static final EnvironmentUrls standbyHttpsHosts = new EnvironmentUrls(
            "https://standby-cgi.vendor.example",
            "https://standby-cgi.vendor.example",
            "https://standby-cgi.vendor.example"
    );
    
    private static final EnvironmentUrls standbyHttpHosts = new EnvironmentUrls(
            "http://standby-cgi.vendor.example",
            "http://standby-cgi.vendor.example",
            "http://standby-cgi.vendor.example"
    );
    
    public static class EnvironmentUrls {
    	
    	String developUrl;
    	
    	String releaseUrl;
    	
    	String defaultUrl;
    	
    	public EnvironmentUrls(String developUrl, String releaseUrl, String defaultUrl) {
    		this.developUrl = developUrl;
    		this.releaseUrl = releaseUrl;
    		this.defaultUrl = defaultUrl;
    	}
    	
    	/**
    	 * Chosen at call time: after setEnvironment(1) this returns developUrl, and after
    	 * setEnvironment(7) it returns defaultUrl.
    	 */
    	public String getURL() {
			if (environment == ENV_DEFAULT) {
				return defaultUrl;
			} else if (environment == ENV_DEVELOP) {
				return developUrl;
			} else if (environment == ENV_RELEASE) {
				return releaseUrl;
			} else {
				return defaultUrl;
			}
		}
    }
    
    /*获取域名*/
    
	public static String getIGGPassportHost()
	{
		// Host.
		return passportHosts.getURL();		
	}

	// @desc:拼接域名字符串
	public static String getIGGPassportAuthURL()
	{
		// Auth
		return getIGGPassportHost() + authPathFormat;
	}
	
	// @desc:拼接域名字符串2
	public static String getIGGPassportAuthURLWtihAudting()
	{
		// Auth
		return getIGGPassportHost() + authAuditPathFormat;
	}
	
	// @desc:拼接域名字符串3
	public static String getIGGPassportResultURL()
	{
		// Result
		return getIGGPassportHost() + resultPath;
	}
	
	public static String getStandbyHttpsUrl () {
		return standbyHttpsHosts.getURL();
	}
	
	public static String getStandbyHttpUrl () {
		return standbyHttpHosts.getURL();
    }
}
