package com.selnelor.cameralib.utils.okhttp.helper;

import app.json.n_2;

/**
 * Maps one response to an array of values; what each slot holds is up to the implementer.
 */
public interface ParseHelper {
    public Object[] parse(n_2 response);
}
