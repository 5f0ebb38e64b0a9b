/*
 * Declares an empty interface that classes implement purely as a type tag.
 */
package evro.evrpnlc.utilities.ls;

public interface InstanceLS {}
