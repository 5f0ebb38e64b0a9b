/*
 * Command-line entry point that parses "-x=value" arguments, loads the Benders, global and
 * matheuristic parameter files, and reads an instance. It then applies the charging-station
 * capacity and runs the hybrid matheuristic with the matheuristic parameters, optionally writing
 * the solution as XML into the solutions folder.
 */
package evro.evrpnlc.solver.matheuristic;

import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.GlobalParametersReader;
import evro.evrpnlc.checker.ConstraintHandler;
import evro.evrpnlc.checker.ConstraintHandlerFactory;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.io.InstanceParser;
import evro.evrpnlc.io.InstanceParserI;
import evro.evrpnlc.io.WriterI;
import evro.evrpnlc.io.WriterVRPREP;
import evro.evrpnlc.solver.assemblingBenders.SubProblemVersion;
import evro.evrpnlc.utilities.benders.base.BendersParametersFactory;

import java.io.File;

public class TestHybridEVRPNLC {
	public static void main(String[] args) throws GRBException {		
		String[] parametersFiles = null;
		String instanceFile = null;
		int capacity = Integer.MAX_VALUE;
		int testNb = 0, version = 3;
		// The default seed is taken from the clock; -s overrides it.
		long seed = System.currentTimeMillis() % 4294967087L;
		boolean writeSolution = false;
		
		for (String arg : args) {
			// Each argument is dispatched on its first two characters, and unknown prefixes are
			// ignored. The value is everything after the first "=", for example "-c=2" gives 2. An
			// argument shorter than two characters throws.
			switch (arg.substring(0, 2)) {
				case "-p": //parameters Files
			    	// "-p=a.xml--b.xml" yields {a.xml, b.xml}: the first is the global parameters
			    	// file, the second the matheuristic one.
			    	parametersFiles = arg.substring(arg.indexOf("=")+1).split("--");
			    	break;
				case "-i": //instance file
					instanceFile = arg.substring(arg.indexOf("=")+1);
					break;
				case "-c": //CS capacity
					capacity = Integer.parseInt(arg.substring(arg.indexOf("=")+1));
			    	break;
		    	case "-t": //test number
			    	testNb = Integer.parseInt(arg.substring(arg.indexOf("=")+1));
			    	break;
				case "-v": //SP version
			    	version = Integer.parseInt(arg.substring(arg.indexOf("=")+1));
			    	break;
				case "-s": //seed
					seed = Long.parseLong(arg.substring(arg.indexOf("=")+1));
					break;
				case "-w": //write solution
					writeSolution = true;
					break;
		    }
		}
		
		BendersParametersFactory.initialize("/config/bendersParameters.xml");
		// -p is required with at least two files; otherwise parametersFiles is null or too short
		// and these lines throw.
		GlobalParametersReader.initialize(parametersFiles[0]);
		MatheuristicParametersReader.initialize(parametersFiles[1]);
		
		InstanceParserI parser = new InstanceParser() ;
		EvaluationDelegatesI evaluator = EvaluationDelegatesFactory.newEvaluationDelegates () ;
		ConstraintHandler handler = ConstraintHandlerFactory.newSolutionConstraintHandler();
		WriterI writer = new WriterVRPREP();
		
		InstanceEVRPNLC instance = parser.read(instanceFile) ;

		instance.setCSCapacity(capacity);
		
		// The suffix appears only when -c was given, for example "_C2", so uncapacitated runs keep
		// the plain file name.
		String capacityS = "";
		if (capacity != Integer.MAX_VALUE) {
			capacityS = "_C" + capacity;
		}
		
		System.out.println("Instance = " + instance.getName());
		System.out.println("CS capacity = " + capacity);
	    
	    SubProblemVersion versionSP = SubProblemVersion.convert(version);
	    
	    HybridEVRPNLC ls= new HybridEVRPNLC(evaluator, handler, null, null, null, writer, capacity, versionSP);

		// For example, test 1, version 3, an instance named N and capacity 2 give
		// solMatheuristic_t1_v3_N_C2.xml.
		String pathSolutionFileMath = GlobalParameters.SOLUTIONS_FOLDER+"solMatheuristic_t" + testNb + "_v" + version + "_" + instance.getName() + capacityS + ".xml";
		// Without -w the path is nulled and that null is what solve receives; the folder is still
		// created below.
		if (!writeSolution) {
			pathSolutionFileMath = null;
		}
		new File(GlobalParameters.SOLUTIONS_FOLDER).mkdirs();

		// The -v version is passed both to the constructor and to solve as the same converted
		// value.
		ls.solve(instance, MatheuristicParameters.TIMELIMIT, seed, MatheuristicParameters.NB_ITERATIONS,
				 MatheuristicParameters.NB_ITERATIONS_CALL_CUTALGO,
				 MatheuristicParameters.TMAX_DECAY, MatheuristicParameters.TMAX_MIN_PERC,
				 MatheuristicParameters.TIMELIMIT_CUTALGO_ALL,  versionSP, MatheuristicParameters.TIMELIMIT_CUTALGO_SP,
			 	false, false,
				MatheuristicParameters.ADD_ROUTES_1CUSTOMER,
				pathSolutionFileMath, null, null, null
			 );
	}
}
