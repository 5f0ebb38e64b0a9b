/*
 * Six move labels built from N and I, single or paired.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

public enum MoveCharacteritics
{	
	N,
	I,
	N_N,
	N_I,
	I_N,
	I_I
}
