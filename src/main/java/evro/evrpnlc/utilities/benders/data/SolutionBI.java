package evro.evrpnlc.utilities.benders.data;

/**
 * Information de base sur la solution.
 */
public interface SolutionBI extends Cloneable {

  /**
   * Accéder à la valeur de la solution.
   */
  public double getOF();


}
