package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Sequence numbers restart with each boot, so they are compared only under the same BootID. For
 * example, (B1, 7) is good after (B1, 6) but not after (B1, 7), and (B2, 1) is good after (B1,
 * 900).
 */
public class TimedSequence implements RPCSerializable
{
    /**
     * isGoodForSynch calls equals on this field, so it must not be null there.
     */
    private BootID  mBootSignature;     //the boot signature
    private long    mSequence;          //the sequence number since that boot

    private TimedSequence() {}


//---------------------------------------------------------------------------------------------------------------------
//
//  public methods
//

    public TimedSequence( 
        BootID  inBootSignature,     
        long    inSequence
    ){
        mBootSignature = inBootSignature;
        mSequence      = inSequence;
    }


    //this method serves as the comparison operation for two
    //TimedSequences.  This is NOT the typical compareTo; it only tells
    //whether we are "good" to start synchronizing against the previous one.
    //
    // return true if there is no previous sequence, if the previous one
    // comes from a different boot, or if our sequence number is greater.
    public boolean isGoodForSynch(TimedSequence inPrevious){
        // nothing seen before, we can always start from scratch
        if (inPrevious == null) return true;
        
        //a different boot signature is always good
        if (!mBootSignature.equals(inPrevious.mBootSignature))
            return true;
        
        //same boot, so our sequence number must be newer
        return mSequence > inPrevious.mSequence;
    }
}
