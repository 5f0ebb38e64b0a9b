/*
 * Wraps the route list and the two attribute bundles in the Benders separable-problem interface,
 * building the master and sub-problem on demand. A caller first invokes one of the
 * createMasterProblem overloads and createSubProblem; until then getMasterProblem and
 * getSubProblem return null. The master class is chosen from the sub-problem version. The
 * sub-problem takes all of its settings from the sub-problem attributes.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.utilities.benders.base.BendersCallbackBase;
import evro.evrpnlc.utilities.benders.base.BendersMasterProblemA;
import evro.evrpnlc.utilities.benders.base.BendersSeparableProblemA;
import evro.evrpnlc.utilities.benders.base.BendersSubProblemA;
import evro.evrpnlc.utilities.benders.data.InstanceBI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.List;

public class SeparableProblemAss extends BendersSeparableProblemA {
	/**
	 * Holds either a MasterProblemAss or a MasterProblemAssCoupled, so the coupled class must be
	 * assignable to this type; each createMasterProblem call replaces it.
	 */
	private MasterProblemAss mMaster;
	private SubProblemAss mSub;
	private final List<RouteI> mRoutes;
	private final MasterProblemAttributes mAttributesMP;
	private final SubProblemAttributes mAttributesSP;
	public SeparableProblemAss(List<RouteI> routes,MasterProblemAttributes attributesMP,SubProblemAttributes attributesSP) {
		mRoutes=routes;
		mAttributesMP=attributesMP;
		mAttributesSP=attributesSP;
	}
	
	@Override
	public BendersMasterProblemA getMasterProblem() {
		return mMaster;
	}

	@Override
	public BendersSubProblemA getSubProblem() {
		return mSub;
	}
	@Override
	public void createMasterProblem(InstanceBI instance, boolean toRelax, SolutionBI initialSolution,int timelimit)
			throws Exception {
		// The cast accepts only InstanceEVRPNLC instances; any other InstanceBI fails here with a
		// ClassCastException before a master is built.
		buildMasterProblem((InstanceEVRPNLC) instance); 
		mMaster.createMasterProblem(toRelax, initialSolution, timelimit);		
	}
	@Override
	public void createMasterProblem(InstanceBI instance, SolutionBI initSolution,
			BendersCallbackBase base,int timelimit) throws Exception {
		buildMasterProblem((InstanceEVRPNLC) instance);
		mMaster.createMasterProblem(initSolution, base, timelimit);		
	}

	@Override
	public void createSubProblem(InstanceBI instance) throws Exception {
		mSub=new SubProblemAss((InstanceEVRPNLC) instance, mAttributesSP.mStatisticsSP, mRoutes, mAttributesSP.mVersionSP, mAttributesSP.mSolveMILPAtFractionalNode, mAttributesSP.mStopMILPAtFirstCut, mAttributesSP.mEnvSP, mAttributesSP.mTimeLimitSP);
	}

	/**
	 * Selects on the sub-problem version, not on a master attribute: Strategy0 gets the plain
	 * MasterProblemAss, and Strategy1 through Strategy7 all get MasterProblemAssCoupled with the
	 * same seed and feasibility-focus arguments.
	 */
	private void buildMasterProblem(InstanceEVRPNLC instance) throws Exception {
		switch (mAttributesSP.mVersionSP) {
			case Strategy0:
				mMaster=new MasterProblemAss(instance,mRoutes,mAttributesMP.mSeed,mAttributesMP.mFeasFocus);
				break;
			case Strategy1:
				mMaster=new MasterProblemAssCoupled(instance,mRoutes,mAttributesMP.mSeed,mAttributesMP.mFeasFocus);
				break;
			case Strategy2:
				mMaster=new MasterProblemAssCoupled(instance,mRoutes,mAttributesMP.mSeed,mAttributesMP.mFeasFocus);
				break;
			case Strategy3:
				mMaster=new MasterProblemAssCoupled(instance,mRoutes,mAttributesMP.mSeed,mAttributesMP.mFeasFocus);
				break;
			case Strategy4:
				mMaster=new MasterProblemAssCoupled(instance,mRoutes,mAttributesMP.mSeed,mAttributesMP.mFeasFocus);				
				break;
			case Strategy5:
				mMaster=new MasterProblemAssCoupled(instance,mRoutes,mAttributesMP.mSeed,mAttributesMP.mFeasFocus);
				break;
			case Strategy6:
				mMaster=new MasterProblemAssCoupled(instance,mRoutes,mAttributesMP.mSeed,mAttributesMP.mFeasFocus);
				break;
			case Strategy7:
				mMaster=new MasterProblemAssCoupled(instance,mRoutes,mAttributesMP.mSeed,mAttributesMP.mFeasFocus);
				break;
			// A version outside Strategy0 to Strategy7 stops master creation and leaves any
			// earlier master in place.
			default:
				throw new IllegalStateException("Unknown sub-problem version -> " + mAttributesSP.mVersionSP);
		}
		
	}

}
