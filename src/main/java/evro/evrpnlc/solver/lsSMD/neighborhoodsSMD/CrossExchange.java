package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;
import evro.evrpnlc.solver.lsSMD.data.SolutionComparatorEVRPNLC;
import evro.evrpnlc.solver.lsSMD.data.SolutionCouple;
import evro.evrpnlc.solver.lsSMD.data.SolutionLSSMD;
import evro.evrpnlc.solver.lsSMD.utilities.FRVCPAlgorithmLSI;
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

public class CrossExchange extends NeighborhoodSMDA{

   private final CrossExchangeSMDEvaluator mEvaluator;
   private final CrossExchangeSMDExecutor mExecutor;

   private final MoveSMDIterator mIteratorExact;
   private final MoveSMDIterator mIteratorLB;

   private CrossExchangeSMD[][] matrix;



   public CrossExchange( SolutionComparatorEVRPNLC comparator, InstanceEVRPNLC instance, 
	 InstanceArgs instanceArgs, TMaxHandler tMaxHandler, IterationCounter counter, FRVCPAlgorithmLSI algo, 
	 LongTermMemoryI lMemory, SMDDepotHandler dHandler){

      super( comparator, instance, counter, lMemory, dHandler );
      
      mEvaluator = new CrossExchangeSMDEvaluator( instance, instanceArgs, tMaxHandler, algo, lMemory );
      mExecutor = new CrossExchangeSMDExecutor( instance, instanceArgs, lMemory, dHandler );

      int n = dHandler.getN();  

      this.mIteratorExact = new MoveSMDIterator( n );
      this.mIteratorLB = new MoveSMDIterator( n );
      matrix = new CrossExchangeSMD[ n ][ n ];

   }




   @Override
   protected void init(){

      super.init();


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

      for(int i=0; i<n; i++){
	 for(int j=i+1; j<n; j++){
	    CrossExchangeSMD move = new CrossExchangeSMD( i, j );	/* create the SMD */
	    mEvaluator.computeLBEvaluation( initSol2, move );		/* evaluate this SMD */
	    matrix[ i ][ j ] = move;			/* insert it in the matrix */
	    matrix[ j ][ i ] = move;
	    
	    if( comparatorOF.compare( move.value, 0.0 ).equals( SolutionLSComparatorI.Result.BETTER ) ){
	       if( move.exactEval )
		  mIteratorExact.insert( move );
	       else
		  mIteratorLB.insert( move );

	    } /* end if */

	 } /* end for j */ 
      } /* end for i */ 


   } /* end method initializeMatrixAndHeap */





   private void updateSMD(){

      /*
       * This method updates all the SMD in the matrix, linking to the 
       * routes modified by the last move.
       */


      SolutionCouple sol = (SolutionCouple)initSolution;
      SolutionLSSMD sol2 = sol.getSolution2();

      HashMap< Integer, RouteLS > map = getModifiedRoutes();
      List< Integer > listNode = new ArrayList<Integer>();	/* save here the modified nodes */


      /*
       * First we get all the nodes that have been modified by the last move.
       */
      for( Map.Entry< Integer, RouteLS > entry : map.entrySet() ){
	 RouteLS route = entry.getValue();

	 for( int i=1; i<route.size()-1; i++ ){

	    int node = convert( route.getAtPosition( i ), entry.getKey(), sol2 );
	    listNode.add( node );

	 } /* end for i */

      } /* end for entry */


      /*
       * Then we get all the SMD related to these nodes and update them.
       */
      updateSMDValues( listNode, sol2 );
    
 
   } /* end method updateSMD */




   private void updateSMDValues( List<Integer> listNode, SolutionLSSMD sol ){

      /*
       * From the list of modified nodes, we consider all the related SMD, with which we will perform an update. 
       */


      int n = mSMDHandler.getN();  

      int nb = 0;

      boolean[][] updated = new boolean[ n ][ n ];

      for( Integer idx1: listNode )
	 for( int j=0; j<n; j++ ){

	    CrossExchangeSMD move = matrix[ idx1 ][ j ];

	    if( move != null && !updated[ idx1 ][ j ] ){
	       update( move, sol );
	       updated[ idx1 ][ j ] = true;
	       updated[ j ][ idx1 ] = true;
	       nb++;
	    } /* end if */

	 } /* end for j */

   } /* end method updateSMDValues */



   private void update( CrossExchangeSMD move, SolutionLSSMD sol ){

      /*
       * This method updates a given SMD because the associated routes have been modified.
       */

      SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC)this.comparator;
      double exEval = move.value;
      boolean exactEval = move.exactEval;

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

	 CrossExchangeSMD bestMove;
	 SolutionCouple solution;

	 bestMove = getFirstImprovementMove();

	 if( bestMove == null ) 
	    return this.initSolution;

	 

	 solution = mExecutor.applyMove( (SolutionCouple)initSolution, bestMove, getIteration() );
	 checkBuiltSolution( solution );

	 return solution;

      } /* end method nextNeighbor */






   /* ======================== *
    * FIRST IMPROVEMENT STRATEGY
    * ======================== */

   private CrossExchangeSMD getFirstImprovementMove(){

      /*
       * This method returns the first improving move.
       *
       * It begins with computing the exact value of the SMD of mIteratorLB one by one, removing each of them
       * from mIteratorLB, until the first improving one is found.
       */

      SolutionComparatorEVRPNLC comparatorOF = (SolutionComparatorEVRPNLC)this.comparator;
      SolutionCouple initSol = (SolutionCouple)initSolution;
      SolutionLSSMD initSol2 = initSol.getSolution2();

      CrossExchangeSMD currentMove = (CrossExchangeSMD)mIteratorExact.next();	/* get the best element */

      if( currentMove != null ){			/* there is a move with exact value in the heap */
	 if( currentMove.exactEval )
	    return currentMove;
	 else
	    throw new IllegalStateException();

      } /* end if */


      int nb = 1;
      currentMove = (CrossExchangeSMD)mIteratorLB.next();

      /*
       * First we make the LB one by one until finding the first improvement move.
       */
      while( currentMove != null ){ 

	 nb++;

	 /*
	  * if the top element has already an exact evaluation (it should never happen)
	  * it means that all the elements in the heap have been calculated because of the ordering
	  */
	 if( currentMove.exactEval )
	    throw new IllegalStateException();

	 double exValue = currentMove.value;
	 mEvaluator.computeExactEvaluation( initSol2, currentMove );


	 if( comparatorOF.compare( currentMove.value, exValue ).equals( SolutionLSComparatorI.Result.BETTER ) ){
	    System.out.println( "LB = " + exValue + "\t Exact = " + currentMove.value );
	    throw new IllegalStateException();
	 }
	 
	 mIteratorLB.delete( currentMove.idxHeap );

	 if( comparatorOF.compare( currentMove.value, 0.0 ).equals( SolutionLSComparatorI.Result.BETTER ) )	/* still improving */
	    break;
	 else
	    currentMove = (CrossExchangeSMD)mIteratorLB.next();

      } /* end while */


      return currentMove;

   } /* end method getFirstImprovementMove */



} /* end class CrossExchange */
