package evro.evrpnlc.utilities.benders.data;

/**
 * Information de base sur l'instance.
 */
public interface InstanceBI {

  /**
   * Accéder au nom de l'instance.
   */
  public String getName();

}
