package com.garsavio.interfaces;

import java.util.ArrayList;

/**
 * A protocol method: takes the call's parameters in order and returns the result (null for none).
 */
public interface IUntypedMethod {

	Object Call(ArrayList<Object> parameters) throws Exception;
}
