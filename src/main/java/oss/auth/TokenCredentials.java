package oss.auth;

/**
 * 含令牌的凭证。
 */
public abstract class TokenCredentials implements Credentials {

    /**
     * 返回令牌。
     * @return 令牌字符串。
     */
    public abstract String getToken();
}
