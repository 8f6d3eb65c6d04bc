/*
 * Bundles the per-job data an agent needs while diffing: the settings, job ID and case/extension
 * flags, plus a filter, typer, comparator and two sinks, each built with a reference back to this
 * object. It also records which names have been processed.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;

import java.util.HashSet;

public class DifferenceState {

    private Agent mAgent;

    private DifferenceSettings mSettings;

    private DifferenceJobID mJobID;

    private boolean mIgnoreCase;

    private boolean mExtendDst;

    private IgnoreFilter mFilter;

    private FileTyper mTyper;

    private Comparator mComparator;

    private Sink mSink;

    private Sink mReporter;

    /**
     * Records processed names; adding a name twice leaves one entry.
     */
    private HashSet mFiles = new HashSet();

    public DifferenceState(Agent agent,
			   DifferenceSettings settings,
			   DifferenceJobID jobID,
			   boolean ignoreCase,
			   boolean extendDst,
                           boolean useNotification)
	throws DifferenceException {

	mAgent = agent;

	mSettings = settings;

	mJobID = jobID;

	mIgnoreCase = ignoreCase;

	mExtendDst = extendDst;

	// These helpers get this object before mSink and mReporter are assigned, so getRawSink and
	// getReporter still return null during their constructors.
	mFilter = new IgnoreFilter(this);

	mTyper = new FileTyper(this);

	mComparator = new Comparator(this);

        // useNotification picks the sink: a NotificationSink tied to this state, or an
        // AccumulatorSink that is not given it.
        if (useNotification) {
            mSink = new NotificationSink(this);
        } else {
            mSink = new AccumulatorSink();
        }

	// Created after the sink is set, so the reporter's constructor can already reach getRawSink.
	mReporter = new Reporter(this);

    }

    public Agent getAgent() {
	return mAgent;
    }

    public DifferenceSettings getSettings() {
	return mSettings;
    }

    public DifferenceJobID getJobID() {
	return mJobID;
    }

    public boolean getIgnoreCase() {
	return mIgnoreCase;
    }

    public boolean getExtendDst() {
	return mExtendDst;
    }

    public IgnoreFilter getFilter() {
	return mFilter;
    }

    public FileTyper getTyper() {
	return mTyper;
    }

    public Comparator getComparator() {
	return mComparator;
    }

    public Sink getRawSink() {
    	return mSink;
    }

    public Sink getReporter() {
	return mReporter;
    }

    /**
     * Exact string lookup: mIgnoreCase is not applied, so "A" and "a" count as different names.
     */
    public boolean isProcessed(String name) {
	return mFiles.contains(name);
    }

    public void setProcessed(String name) {
	mFiles.add(name);
    }

}
