/*
 * Declares how an instance of this problem is loaded from a file path.
 */
package evro.evrpnlc.io;

import evro.evrpnlc.data.InstanceEVRPNLC;

public interface InstanceParserI {

	// -------------------------------------------------------------------------

	public InstanceEVRPNLC read(String pathName);
}
