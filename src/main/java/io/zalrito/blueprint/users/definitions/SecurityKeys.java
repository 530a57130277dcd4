/*
 * Maps each security key name to its list of values and labels.
 */
package io.zalrito.blueprint.users.definitions;

import java.util.HashMap;
import java.util.List;

public class SecurityKeys extends HashMap<String, List<SecurityKeyValue>> {
	
	private static final long serialVersionUID = 1L;

}
