package com.garsavio.communication;

import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Base of the protocol methods. A method declares the types of its parameters with Contract, and
 * Validate checks a call's parameters against them. The method's protocol name is its class name
 * without the "Method" suffix.
 */
public abstract class ValidateableMethod implements IUntypedMethod {

	private Class<?>[] contract = null;

	/**
	 * Object.class accepts any value, null included.
	 */
	protected void Contract(Class<?>... types) {
		contract = types;
	}

	/**
	 * Throws when the number or a type of the parameters differs from the contract. A method
	 * without a contract accepts any parameters.
	 */
	public void Validate(ArrayList<Object> parameters) throws Exception {
		if (contract == null)
			return;
		int count = (parameters == null) ? 0 : parameters.size();
		if (count != contract.length)
			throw new IllegalArgumentException(GetName() + " takes " + contract.length + " parameters, not " + count + ".");
		for (int i = 0; i < contract.length; i++) {
			Object value = parameters.get(i);
			if (contract[i] != Object.class && !contract[i].isInstance(value))
				throw new IllegalArgumentException(GetName() + ": parameter " + i + " must be " + contract[i].getSimpleName() + ".");
		}
	}

	public String GetName() {
		String name = getClass().getSimpleName();
		return name.endsWith("Method") ? name.substring(0, name.length() - "Method".length()) : name;
	}

	/**
	 * A one-way method gets no answer.
	 */
	public boolean IsOneWay() {
		return false;
	}
}
