/*
 * Timing events of a Benders run. Each constant pairs a time action (start, stop, resume or pause)
 * with the component it applies to and an integer `cpuID`. Matching RESUME and PAUSE constants
 * share one `cpuID`; for example, RESUME_SP_BC and PAUSE_SP_BC both carry 5.
 */
package evro.evrpnlc.utilities.benders.base;

public enum BendersLandmark {	

	START(TimeAction.START, BendersComponent.ALL, 0),
	STOP(TimeAction.STOP, BendersComponent.ALL, 0),	
	RESUME_RELAX(TimeAction.RESUME, BendersComponent.RELAX, 0),
	PAUSE_RELAX(TimeAction.PAUSE, BendersComponent.RELAX,0),
	RESUME_BC(TimeAction.RESUME, BendersComponent.BC, 1),
	PAUSE_BC(TimeAction.PAUSE, BendersComponent.BC,1),

	RESUME_RMP_RELAX(TimeAction.RESUME, BendersComponent.RMP_RELAX, 2),
	PAUSE_RMP_RELAX(TimeAction.PAUSE, BendersComponent.RMP_RELAX,2),
	RESUME_SP_RELAX(TimeAction.RESUME, BendersComponent.SP_RELAX, 3),
	PAUSE_SP_RELAX(TimeAction.PAUSE, BendersComponent.SP_RELAX,3),

	RESUME_RMP_BC(TimeAction.RESUME, BendersComponent.RMP_BC, 4),
	PAUSE_RMP_BC(TimeAction.PAUSE, BendersComponent.RMP_BC,4),
	RESUME_SP_BC(TimeAction.RESUME, BendersComponent.SP_BC, 5),
	PAUSE_SP_BC(TimeAction.PAUSE, BendersComponent.SP_BC,5);



	final TimeAction timeAction;
	final BendersComponent bendersComponent;
	/**
	 * Ranges from 0 to 5. Each component except ALL has its own value, and START and STOP share 0
	 * with the RELAX pair.
	 */
	final int cpuID;

	BendersLandmark(final TimeAction timeAction, final BendersComponent bendersComponent,
			final int cpuID) {
		this.timeAction = timeAction;
		this.bendersComponent = bendersComponent;
		this.cpuID = cpuID;
	}


	public enum BendersComponent {
		ALL,BC, RELAX, RMP_RELAX, SP_RELAX, RMP_BC, SP_BC
	}

	public enum TimeAction {
		START, STOP, RESUME, PAUSE
	}


}
