// Stand-in for a library of the maker that can't be had here: turns an Apache HTTP response into
// an RAClientResult. Status 200 gives the raw body bytes as info (null when there is no body);
// any other status gives an error read from the JSON fields errorCode/errorMsg of the body, or,
// when the body is not such JSON, the HTTP status code with the body text or reason phrase.
package com.ralvalor.pki.apache.client.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AdaptClientResult {

    public static RAClientResult getClientResponse(CloseableHttpResponse response) throws IOException {
        try {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            byte[] body = null;
            if (entity != null) {
                body = EntityUtils.toByteArray(entity);
                EntityUtils.consume(entity);
            }
            RAClientResult result = new RAClientResult();
            if (status == 200) {
                result.setInfo(body == null || body.length == 0 ? null : body);
                return result;
            }
            String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
            ClientErrorMsg error = null;
            try {
                Object parsed = JSON.parse(text);
                if (parsed instanceof JSONObject && ((JSONObject) parsed).containsKey("errorCode")) {
                    JSONObject json = (JSONObject) parsed;
                    error = new ClientErrorMsg(json.getIntValue("errorCode"), json.getString("errorMsg"));
                }
            } catch (RuntimeException notJson) {
                // falls through to the HTTP status below
            }
            if (error == null) {
                String msg = text.trim().isEmpty() ? response.getStatusLine().getReasonPhrase() : text;
                error = new ClientErrorMsg(status, msg);
            }
            result.setErrorMsg(error);
            return result;
        } finally {
            response.close();
        }
    }
}
