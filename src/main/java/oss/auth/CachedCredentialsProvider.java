/*
 * Base for credentials that keep a token in a volatile field and get fresh ones through a
 * subclass's fetchToken.
 */
package oss.auth;

import com.alibaba.sdk.android.oss.ClientException;

/**
 * 需要实现fetchToken函数，用来获取新的令牌。
 */
public abstract class CachedCredentialsProvider implements Credentials {
    
    public volatile OssFederationToken cachedToken;
    
    public abstract OssFederationToken fetchToken() throws ClientException;
}
