package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * The built-in orderings for Components.  Each ordering is an anonymous
 * subclass that builds its {@link OrderByList} from the
 * {@link ComponentSQLOps} table of the query.
 *
 * @see ObjectOrder
 */
public abstract class ComponentOrder extends ObjectOrder
{
   // Static ///////////////////////////////////////////////////////////////////
   
   /**
    * The root Type name which is associated with Components.
    */
   public static final String ROOT_TYPE_NAME = "untyped";
   
   /**
    * The factory for creating the built-in orderings for Components.
    */
   public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();
   
   
   /**
    * Order by Name; Ascending
    */
   public static final ComponentOrder BY_NAME_ASC =
      new ComponentOrder("name+")
      {
         // The name given to each constant ends in "+" for ascending or "-" for descending, e.g.
         // "name+" and "name-".
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByFullNameAsc(qc);
         }
      };
   
   /**
    * Order by Name; Descending
    */
   public static final ComponentOrder BY_NAME_DESC =
      new ComponentOrder("name-")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByFullNameDesc(qc);
         }
      };
      
   /**
    * Order by Version; Ascending
    */
   public static final ComponentOrder BY_VERSION_ASC =
      new ComponentOrder("version+")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByVersionAsc(qc);
         }
      };
      
   /**
    * Order by Version; Descending
    */
   public static final ComponentOrder BY_VERSION_DESC =
      new ComponentOrder("version-")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByVersionDesc(qc);
         }
      };
   
   /**
    * Order by Label; Ascending
    */
   public static final ComponentOrder BY_LABEL_ASC =
      new ComponentOrder("label+")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByLabelAsc(qc);
         }
      };
      
   /**
    * Order by Label; Descending
    */
   public static final ComponentOrder BY_LABEL_DESC =
      new ComponentOrder("label-")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByLabelDesc(qc);
         }
      };
   
   /**
    * Order by TimeStamp; Ascending
    */
   public static final ComponentOrder BY_TIMESTAMP_ASC =
      new ComponentOrder("timestamp+")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByTimeStampAsc(qc);
         }
      };
      
   /**
    * Order by TimeStamp; Descending
    */
   public static final ComponentOrder BY_TIMESTAMP_DESC =
      new ComponentOrder("timestamp-")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByTimeStampDesc(qc);
         }
      };
   
   /**
    * Order by Username; Ascending
    */
   public static final ComponentOrder BY_USERNAME_ASC =
      new ComponentOrder("username+")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByUsernameAsc(qc);
         }
      };
   
   /**
    * Order by Username; Descending
    */
   public static final ComponentOrder BY_USERNAME_DESC =
      new ComponentOrder("username-")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByUsernameDesc(qc);
         }
      };
   
   /**
    * Order by ExtendsTypeName; Ascending
    */
   public static final ComponentOrder BY_EXTENDS_TYPE_ASC =
      new ComponentOrder("extendstype+")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByExtendsTypeNameAsc(qc);
         }
      };
   
   /**
    * Order by ExtendsTypeName; Descending
    */
   public static final ComponentOrder BY_EXTENDS_TYPE_DESC =
      new ComponentOrder("extendstype-")
      {
         protected OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc)
         {
            return t.orderByExtendsTypeNameDesc(qc);
         }
      };
   
   // Instance /////////////////////////////////////////////////////////////////
   
   /**
    * Creates a new ordering with the given name, registered with FACTORY
    */
   private ComponentOrder(String name)
   {
      // FACTORY is declared above the constants, so static initialisation has set it before any of
      // them reach this constructor; declaring it below them would pass null. The constructor is
      // private, so the constants in this class are the only orderings.
      super(name, FACTORY);
   }
   
   /**
    * Looks up the {@link ComponentSQLOps} table in the query context and
    * delegates to the table-specific ordering.
    */
   protected OrderByList getOrderByList(QueryContext qc)
   {
      // The query must include a ComponentSQLOps table; whatever is found is cast to that type
      // before each constant picks its columns from it.
      ComponentSQLOps t = (ComponentSQLOps) qc.getTableOfType(ComponentSQLOps.class);
      // The two-argument overload is the only part that differs per constant; this method does the
      // shared table lookup for all of them.
      return getOrderByList(t, qc);
   }
   
   /**
    * Returns the necessary list for the given ordering by using the
    * ComponentSQLOps table provided to it -- this allows for concrete
    * classes to implement their own orderings.
    * @param t The {@link ComponentSQLOps} table
    * @param qc The Query Context
    * @return the necessary {@link OrderByList} by using the given table for 
    *            this ordering. 
    */
   protected abstract OrderByList getOrderByList(ComponentSQLOps t, QueryContext qc);
}
