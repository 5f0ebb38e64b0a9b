package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.utilities.collector.StatsCollector;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Writes one stats row per route to a file, with the columns of LABELS in that order.
 */
public class FRVCPCollector 
{
	/** Labels */
	public static final StatsCollector.Label<?>[] LABELS = {
		new StatsCollector.Label<String>		("Instance",					String.class	),
		new StatsCollector.Label<Integer>  		("LabelRoute",					Integer.class	),
		new StatsCollector.Label<String>  		("Algorithm",					String.class	),
		new StatsCollector.Label<Double>		("Runtime",						Double.class,	new DecimalFormat("###0"					)),
		new StatsCollector.Label<Double>   		("IncumbentComputed", 			Double.class, 	new DecimalFormat("###0.000000" 			)),
		new StatsCollector.Label<Double>   		("IncumbentRoutingComputed", 	Double.class,	new DecimalFormat("###0.000000"				)),
		new StatsCollector.Label<Integer>		("#CSsComputed",				Integer.class	),
		new StatsCollector.Label<Boolean>		("FeasibleComputed",			Boolean.class	)
	};

	/** Stat collector */
	private final StatsCollector mCollector;
	
	/**
	 * Constructor<br/>
	 * [append]	true<br/>
	 * [flush]	false<br/>
	 * @param	file 			the stats' file
	 */
	public FRVCPCollector(String file) 
	{
		this(file, true, false);
	}
	
	/**
	 * Constructor.
	 * @param	detailStatFile 			the stats' file
	 * @param	append					set to true to append to log file
	 * @param	autoFlush				set to true to flush on each update
	 */
	public FRVCPCollector(String detailStatFile, boolean append, boolean autoFlush) 
	{
		StatsCollector.Label<?>[] labels = LABELS;
		// autoFlush is passed before append, the reverse of this constructor's parameter order.
		this.mCollector 	= new StatsCollector(new File(detailStatFile),
				autoFlush,
				append,
				labels);
	}

	/**
	 * Collect stats.
	 * @param 	stats the stats
	 */
	private final void collectStats(final Object... stats)
	{
		 this.mCollector.collect(stats);
	}
	
    /**
     * Flush the collector
     */
    public void flush() 
    {
    	this.mCollector.flush();
    }

	/**
     * Close the collector.
     */
    public void closeCollector() 
    {
    	this.mCollector.close();
    }
    
    /**
     * Prints a summary line of the route's stats.
     */
    public void update( String instanceName, 
    					int idRoute, 
    					String algoName,
    					double time,
    					double objComputed, 
    					double objRoutingComputed,
    					int nbCSsComputed,
    					boolean feasible)
    {
    	// The values must keep the order and types of LABELS: idRoute boxes to Integer, time to
    	// Double, feasible to Boolean.
    	Object[] stats = new Object[] {instanceName, 
    								   idRoute, 
    								   algoName, 
    								   time,
    								   objComputed,
    								   objRoutingComputed,
    								   nbCSsComputed,
    								   feasible};
    	collectStats(stats);

    	// The console echo carries only four of the eight columns, joined by ";", while the file
    	// gets the whole row.
    	System.out.println(instanceName + ";" + idRoute + ";" + algoName + ";" + objComputed );
    }
}
