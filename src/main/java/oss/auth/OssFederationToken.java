/*
 * Holds a temporary access key, secret and session token, plus an expiration in epoch seconds
 * parsed from a UTC timestamp string; toString prints all four fields.
 */
package oss.auth;

import com.alibaba.sdk.android.oss.common.utils.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class OssFederationToken {
    
    // 临时用户的访问凭证ID
    public String accessKeyId;

    // 临时用户的密钥
    public String accessKeySecret;

    // 临时用户的会话令牌
    public String securityToken;

    // Token的失效时间戳，单位秒
    public long expiration;

    public OssFederationToken(String ak, String sk, String token, String ts) {
        this.accessKeyId = ak;
        this.accessKeySecret = sk;
        this.securityToken = token;

        try {
            // ts is read as UTC in the form yyyy-MM-dd'T'HH:mm:ss; parse ignores any trailing
            // text, such as a zone suffix.
            DateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            ft.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = ft.parse(ts);

            // Milliseconds are divided down to whole seconds, dropping the remainder.
            this.expiration = d.getTime() / 1000;
        } catch (ParseException ex) {
            // An unparseable ts does not fail construction; expiration becomes the skew-corrected time /
            // 1000 plus 30.
            this.expiration = DateUtil.getFixedSkewedTimeMillis() / 1000 + 30;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OSSFederationToken [tempAk=").append(accessKeyId).append(", tempSk=").append(accessKeySecret)
                .append(", securityToken=").append(securityToken).append(", expiration=").append(expiration)
                .append("]");
        return builder.toString();
    }
}
