/*
 * Holds one cross-exchange candidate between indices i1 and i2, with the value and exactEval
 * inherited from MoveSMDA.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

public class CrossExchangeSMD extends MoveSMDA{

   protected final int i1;
   protected final int i2;


   public CrossExchangeSMD( int i1, int i2 ){
      
      super();

      this.i1 = i1;
      this.i2 = i2;

   } /* end constructor */



      public int getLength1(){
	 return 0;
      } /* end method getLength1 */


      public int getLength2(){
	 return 0;
      } /* end method getLength2 */





   /**
    * For i1 = 2, i2 = 5, value -3.5 and no exact evaluation, this gives "CROSS-EXCHANGE (2,5) ->
    * -3.5", a tab, then "(false)".
    */
   @Override
      public String toString(){

	 StringBuilder s = new StringBuilder();
	 s.append( "CROSS-EXCHANGE (" );
	 s.append( i1 );
	 s.append( "," );
	 s.append( i2 );
	 s.append( ") -> " );
	 s.append( this.value );
	 s.append( "\t(" );
	 s.append( this.exactEval );
	 s.append( ")" );

	 String s1 = new String( s );

	 return s.toString();

      } /* end method toString */

} /* end class CrossExchangeSMD */
