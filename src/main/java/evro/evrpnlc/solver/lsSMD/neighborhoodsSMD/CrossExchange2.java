/*
 * Keeps every cross-exchange candidate between two indices from the depot handler, in four
 * variants per pair set by two 0/1 flags, and holds the improving ones in two heaps: one for moves
 * whose value is exact and one for moves with only an LB value. The first init call evaluates all
 * candidates; each later call re-evaluates only the candidates touching nodes of the routes the
 * last move changed, then resets both iterators. nextNeighbor takes the best exact move if there
 * is one; otherwise it turns LB moves into exact ones, best first, until one improves, and hands
 * that move to the executor.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionComparatorEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
import evro.evrpnlc.solver.lsSMD.utilities.ILSStatistics;
import evro.evrpnlc.solver.lsSMD.utilities.InstanceArgs;
import evro.evrpnlc.solver.lsSMD.utilities.IterationCounter;
import evro.evrpnlc.solver.lsSMD.utilities.LongTermMemoryI;
import evro.evrpnlc.solver.lsSMD.utilities.TMaxHandler;
import evro.evrpnlc.utilities.ls.SolutionLSComparatorI;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrossExchange2 extends NeighborhoodSMDA{

   private final CrossExchangeSMDEvaluator mEvaluator;
   private final CrossExchangeSMDExecutor mExecutor;

   private final MoveSMDIterator mIteratorExact;
   private final MoveSMDIterator mIteratorLB;

   /**
    * Indexed [i][j][l][k]; slot [j][i][k][l] holds the same object as [i][j][l][k], so a candidate
    * is reached from either endpoint, while the diagonal i == j stays null.
    */
   private CrossExchangeSMDGen[][][][] matrix;



   public CrossExchange2( SolutionComparatorEVRPNLC comparator, InstanceEVRPNLC instance, 
	 InstanceArgs instanceArgs, TMaxHandler tMaxHandler, IterationCounter counter, 
	 FRVCPAlgorithmLSI algo, LongTermMemoryI lMemory, 
	 SMDDepotHandler handler, ILSStatistics statistics ){

      super( comparator, instance, counter, lMemory, handler );
      int n = handler.getN();  
      
      mEvaluator = new CrossExchangeSMDEvaluator( instance, instanceArgs, tMaxHandler, algo, lMemory, statistics );
      mExecutor = new CrossExchangeSMDExecutor( instance, instanceArgs, lMemory, handler );

      this.mIteratorExact = new MoveSMDIterator( n );
      this.mIteratorLB = new MoveSMDIterator( n );

      // For n = 10 there are 400 slots: 45 pairs times 4 variants gives 180 moves, each stored
      // twice (360 slots), leaving 40 null diagonal slots.
      matrix = new CrossExchangeSMDGen[ n ][ n ][ 2 ][ 2 ];

   }




   @Override
   protected void init(){

      super.init();


      // The exact iterator's initialized flag marks whether the table was ever built; both flags
      // are always set together.
      if( ! mIteratorExact.isInitialized() ) {
	 mIteratorExact.setInitialized( true );
	 mIteratorLB.setInitialized( true );
	
	 initializeMatrixAndHeap();

      } /* end if */
      else{

	 updateSMD();
	 mIteratorExact.reset();
	 mIteratorLB.reset();
      } /* end else */


   } /* end method init */



   private void initializeMatrixAndHeap(){

      SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC)this.comparator;
      SolutionCouple initSol = (SolutionCouple)initSolution;
      SolutionLSSMD initSol2 = initSol.getSolution2();
 
      int n = mSMDHandler.getN();  

      // Starting j at i+1 creates each unordered pair once per flag combination.
      for(int i=0; i<n; i++)
	 for(int l=0; l<2; l++)
	    for(int k=0; k<2; k++)
	       for(int j=i+1; j<n; j++){

		  CrossExchangeSMDGen move = new CrossExchangeSMDGen( i, l, j, k );	/* create the SMD */
		  mEvaluator.computeLBEvaluation( initSol2, move );   /* evaluate this SMD */
		  matrix[ i ][ j ][ l ][ k ] = move;
		  matrix[ j ][ i ][ k ][ l ] = move;
		  
		  // Only a value the comparator ranks BETTER than 0.0 enters a heap; the evaluator may
		  // already mark the move exact, which sends it to the exact heap.
		  if( comparatorOF.compare( move.value, 0.0 ).equals( SolutionLSComparatorI.Result.BETTER ) ){
		     if( move.exactEval )
			mIteratorExact.insert( move );
		     else
			mIteratorLB.insert( move );

		  } /* end if */

	       } /*end for j */ 


  } /* end method initializeMatrixAndHeap */





   private void updateSMD(){

      SolutionCouple sol = (SolutionCouple)initSolution;
      SolutionLSSMD sol2 = sol.getSolution2();

      HashMap< Integer, RouteLS > map = getModifiedRoutes();
      List< Integer > listNode = new ArrayList<Integer>();	/* save here the modified nodes */


      /*
       * First we get all the nodes that have been modified by the last move.
       */
      for( Map.Entry< Integer, RouteLS > entry : map.entrySet() ){
	 RouteLS route = entry.getValue();

	 // Positions 1 to size-2 are read, so the first and last entries of each route add no node.
	 for( int i=1; i<route.size()-1; i++ ){

	    // convert turns a route entry and its route key into the matrix index used below.
	    int node = convert( route.getAtPosition( i ), entry.getKey(), sol2 );
	    listNode.add( node );

	 } /* end for i */

      } /* end for entry */


      updateSMDValues( listNode, sol2 );

   } /* end method updateSMD */




   private void updateSMDValues( List<Integer> listNode, SolutionLSSMD sol ){

      int n = mSMDHandler.getN();  

      int nb = 0;

      // Marks unordered pairs already handled, so a pair whose two nodes were both modified, or a
      // node listed twice, is re-evaluated only once.
      boolean[][] updated = new boolean[ n ][ n ];


      for( Integer idx1: listNode ){

	 for( int idx2=0; idx2<n; idx2++ ){

	    if( idx1 == idx2 || updated[ idx1 ][ idx2 ] )
	       continue;

	    updated[ idx1 ][ idx2 ] = true;
	    updated[ idx2 ][ idx1 ] = true;

	    int i, j;
	    // Reading from the i < j side with all four flag combinations reaches the same four
	    // objects as the j > i side.
	    if( idx1 < idx2 ){
	       i = idx1;
	       j = idx2;
	    } /* end if */
	    else{
	       i = idx2;
	       j = idx1;
	    } /* end else */
	    


	    for( int l=0; l<2; l++ )
	       for( int k=0; k<2; k++ ){

		  CrossExchangeSMDGen move = matrix[ i ][ j ][ l ][ k ];
		  update( move, sol );
		  nb++;

	       } /* end for k */

	 } /* end for idx2 */


      } /* end for Integer */

   } /* end method updateSMDValues */



   /**
    * The saved exactEval tells which heap currently holds the move (idxHeap -1 means none); the
    * new value and exactEval decide where it goes. Example: a move held in the exact heap at -5
    * that comes back as a non-exact -3 leaves the exact heap and enters the LB heap; a value not
    * BETTER than 0.0 is deleted from whichever heap held it.
    */
   private void update( CrossExchangeSMDGen move, SolutionLSSMD sol ){

      SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC)this.comparator;
      double exEval = move.value;
      boolean exactEval = move.exactEval;

      // Cleared before evaluating, so the move counts as exact only if this LB evaluation itself
      // marks it exact.
      move.exactEval = false;
      mEvaluator.computeLBEvaluation( sol, move );

      if( move.idxHeap == -1 ){		/* this SMD is not in the heap */
	 if( comparatorOF.compare( move.value, 0.0 ).equals( SolutionLSComparatorI.Result.BETTER ) ){			/* if it's improving */
	    if( move.exactEval )
	       mIteratorExact.insert( move );
	    else
	       mIteratorLB.insert( move );

	 } /* end if */
      } /* end if */
      else{

	 if( exactEval ){				/* SMD already in mIteratorExact */
	    if( comparatorOF.compare( move.value, 0.0 ).equals( SolutionLSComparatorI.Result.BETTER ) ){	
	       if( move.exactEval ){
		  // The direction of the value change picks which heap repair call restores the order at
		  // idxHeap.
		  if( move.value < exEval )
		     mIteratorExact.updateAfterDecreaseValue( move.idxHeap );
		  else
		     mIteratorExact.updateAfterIncreaseValue( move.idxHeap );

	       } /* end if */
	       else{
		  mIteratorExact.delete( move.idxHeap );
		  mIteratorLB.insert( move );
	       }

	    } /* end if */
	    else
	       mIteratorExact.delete( move.idxHeap );

	 } /* end if */
	 else{

	    if( comparatorOF.compare( move.value, 0.0 ).equals( SolutionLSComparatorI.Result.BETTER ) ){			/* if it's improving */

	       if( ! move.exactEval ){				/* SMD still not an exact value */
		  if( move.value < exEval )
		     mIteratorLB.updateAfterDecreaseValue( move.idxHeap );
		  else
		     mIteratorLB.updateAfterIncreaseValue( move.idxHeap );
	       
	       } /* end if */
	       else{
		  mIteratorLB.delete( move.idxHeap );
		  mIteratorExact.insert( move );

	       } /* end else */

	    } /* end if */
	    else								/* move not improving : delete it from the list */
	       mIteratorLB.delete( move.idxHeap );

	 } /* end else */

      } /* end else */

   } /* end method update */





   



   /* === *
    * NEXT
    * === */

   @Override
      protected SolutionLSI nextNeighbor( boolean improving_only ) {

	 CrossExchangeSMDGen bestMove;
	 SolutionCouple solution;

	 // Null means neither heap holds an improving move, so the current solution is returned
	 // unchanged.
	 bestMove = getFirstImprovementMove();
	 if( bestMove == null )
	    return initSolution;

  
	 solution = mExecutor.applyMove( (SolutionCouple)initSolution, bestMove, getIteration() );
	 checkBuiltSolution( solution );

      return solution;
      } /* end method nextNeighbor */






   /* ======================== *
    * FIRST IMPROVEMENT STRATEGY
    * ======================== */

   private CrossExchangeSMDGen getFirstImprovementMove(){

      SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC)this.comparator;
      SolutionCouple initSol = (SolutionCouple)initSolution;
      SolutionLSSMD initSol2 = initSol.getSolution2();

      // The exact heap is checked first; its top must carry exactEval, otherwise the heaps are out
      // of step and an IllegalStateException is thrown.
      CrossExchangeSMDGen currentMove = (CrossExchangeSMDGen)mIteratorExact.next();	/* get the best element */

      if( currentMove != null ){			/* there is a move with exact value in the heap */
	 if( currentMove.exactEval )
	    return currentMove;
	 else
	    throw new IllegalStateException();

      } /* end if */


      int nb = 1;
      // Otherwise the LB heap is drained best first: each top move gets an exact value, leaves the
      // heap, and is returned if BETTER than 0.0; the loop ends with null once the heap is empty.
      currentMove = (CrossExchangeSMDGen)mIteratorLB.next();
      while( currentMove != null ){ 

	 nb++;

	 if( currentMove.exactEval )
	    throw new IllegalStateException();

	 double exValue = currentMove.value;
	 mEvaluator.computeExactEvaluation( initSol2, currentMove );
	 
	 // Deleted whether or not it improves; a non-improving move returns to a heap only when update
	 // re-evaluates it later.
	 mIteratorLB.delete( currentMove.idxHeap );

	 if( comparatorOF.compare( currentMove.value, 0.0 ).equals( SolutionLSComparatorI.Result.BETTER ) )	/* still improving */
	    break;
	 else
	      currentMove = (CrossExchangeSMDGen)mIteratorLB.next();

      } /* end while */


      return currentMove;

   } /* end method getFirstImprovementMove */


} /* end class CrossExchange2 */
