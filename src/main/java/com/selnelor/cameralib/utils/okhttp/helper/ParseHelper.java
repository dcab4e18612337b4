/*
 * Contract for turning a JsonResponse into an array of parsed values.
 */
package com.selnelor.cameralib.utils.okhttp.helper;

import app.json.JsonResponse;

public interface ParseHelper {
    public Object[] parse(JsonResponse response);
}
