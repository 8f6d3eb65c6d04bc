/*
 * Defines a base event for component install, uninstall and control-service events that keeps all
 * component details in an InstalledComponentBean and forwards its accessors to it. The static
 * factory methods stamp a new subclass event with the current date and a fixed message string, and
 * pass the installed-component ID and preflight flag through the constructor into the bean. For
 * storage, prepareForPersist adds the ID and, when the bean reports preflight in use, the flag to
 * the factory built by the superclass. reconstitute reverses this into a fresh bean, and doLookup
 * hands resolution of the stored ID to the bean.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;

import java.util.Date;

/**
 * <p>This abstract ROXComponent represents common functionality that all of the
 * component events will need to use.  This class mainly centralizes logic
 * for managing the component events information, including logic for
 * retrieving the event from ROXEventFactory and also setting it.</p>
 *
 * <p>The component details are held in an InstalledComponentBean, to which
 * the accessors forward.</p>
 */
public abstract class ROXComponentEvent extends ROXEvent implements InstalledComponentInterface {
  /**
   * Initialized at declaration so that the protected no-argument constructor also leaves a usable
   * bean; reconstitute replaces it with a new one.
   */
  private InstalledComponentBean mInstalledComponent = new InstalledComponentBean();

  /**
   * The setters run after super returns, when the bean field initializer has already run, so they
   * write into the bean rather than into null.
   */
  public ROXComponentEvent(Date inDate, String inMessage, InstalledComponentID inInstalledComponentID, boolean inPreflight) {
    super(inDate, inMessage);
    setInstalledComponentID(inInstalledComponentID);
    setIsPreflight(inPreflight);
  }

  /**
   * Used when reconstituting from the DB; no lookup is done here.
   */
  protected ROXComponentEvent() {
  }

  /**
   * Each getter returns what the bean currently holds, so the resolved objects reflect whatever
   * the bean's doLookup has filled in.
   */
  public InstalledComponent getInstalledComponent() { return mInstalledComponent.getInstalledComponent(); }
  public InstalledComponentID getInstalledComponentID() { return mInstalledComponent.getInstalledComponentID(); }
  public void setInstalledComponentID(InstalledComponentID inId) { mInstalledComponent.setInstalledComponentID(inId); }
  public String getComponentInstallPath() { return mInstalledComponent.getComponentInstallPath(); }
  public String getComponentRAInstallPath() { return mInstalledComponent.getComponentRAInstallPath(); }
  public TaskID getTaskID() { return mInstalledComponent.getTaskID(); }
  public ExecutionPlanID getExecutionPlanID() { return mInstalledComponent.getExecutionPlanID(); }
  public SummaryExecutionPlan getExecutionPlan() { return mInstalledComponent.getExecutionPlan(); }
  public TargetID getTargetID() { return mInstalledComponent.getTargetID(); }
  public Target getTarget() { return mInstalledComponent.getTarget(); }
  public ComponentID getComponentID() { return mInstalledComponent.getComponentID(); }
  public SummaryComponent getComponent() { return mInstalledComponent.getComponent(); }

  /**
   * The date is taken at creation time; the message string is the same fixed text for all three
   * factories.
   */
  public static ROXComponentInstallEvent install(InstalledComponentID inInstalledComponentID, boolean inPreflight) {
    return
      new ROXComponentInstallEvent( new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
                                    inInstalledComponentID, inPreflight );
  }

  public static ROXComponentUninstallEvent uninstall(InstalledComponentID inInstalledComponentID, boolean inPreflight) {
    return
      new ROXComponentUninstallEvent( new Date(), "EXECUTE LOOKUP ON THIS MESSAGE",
                                      inInstalledComponentID, inPreflight );
  }

  /**
   * Same as install and uninstall, but also hands the control service name to the subclass
   * constructor.
   */
  public static ROXComponentControlServiceEvent controlService
    (InstalledComponentID inInstalledComponentID,
     String inControlServiceName,
     boolean inPreflight) {
    return
      new ROXComponentControlServiceEvent( new Date(),
                                      "EXECUTE LOOKUP ON THIS MESSAGE",
                                      inInstalledComponentID,
                                      inControlServiceName,
                                      inPreflight );
  }

  public boolean getIsPreflight() {
    return mInstalledComponent.getIsPreflight();
  }

  public void setIsPreflight(boolean inIsPreflight) {
    mInstalledComponent.setIsPreflight(inIsPreflight);
  }

  public boolean preflightInUse() {
    return mInstalledComponent.preflightInUse();
  }

  /**
   * Preflight is always restored from the factory, but the ID only when the factory's string is
   * non-null; otherwise the new bean keeps its own default.
   */
  public void reconstitute(ROXEventFactory inFactory) {
    super.reconstitute(inFactory);
    // Must come before the setters below, or they would write into the old bean, which this line
    // discards.
    mInstalledComponent = new InstalledComponentBean();
    setIsPreflight(inFactory.getIsPreflight());
    String theID = inFactory.getInstalledComponentID();
    if( null != theID ) {
      setInstalledComponentID(new InstalledComponentID(theID));
    }
  }

  /**
   * The ID is always written, even when null, while the preflight flag is written only when the
   * bean says preflight is in use.
   */
  public ROXEventFactory prepareForPersist() {
    ROXEventFactory theFactory = super.prepareForPersist();

    theFactory.setInstalledComponentID(getInstalledComponentID());
    if (this.preflightInUse()) {
      theFactory.setIsPreflight(getIsPreflight());
    }
    return theFactory;
  }


  /**
   * Delegates to the bean, which owns both the ID and the objects the getters return.
   */
  protected void doLookup() {
    mInstalledComponent.doLookup();
  }
}
