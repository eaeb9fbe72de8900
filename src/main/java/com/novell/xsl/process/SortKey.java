package com.novell.xsl.process;

import com.novell.xml.xpath.Expression;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

/**
 * Contains all possible properties of a sort key, in compile-time form.
 */
public class SortKey
{
  /**
   * Constructor.
   */
  public SortKey(Expression select,
                 Expression orderExpr,
                 Expression langExpr,
                 Expression dataTypeExpr,
                 Expression caseOrderExpr)
  {
    if (select != null) {
      this.select = select;
    }
    else {
      // A missing select defaults to the identity expression, so select is never null.
      this.select = new IdentityExpr();
    }
    this.orderExpr = orderExpr;
    this.langExpr = langExpr;
    this.dataTypeExpr = dataTypeExpr;
    this.caseOrderExpr = caseOrderExpr;
  }

  /** Return this.select. */
  public Expression getSelect()
  {
    return this.select;
  }

  /** Return this.orderExpr. */
  public Expression getOrderExpr()
  {
    return this.orderExpr;
  }

  /** Return this.langExpr. */
  public Expression getLangExpr()
  {
    return this.langExpr;
  }

  /** Return this.dataTypeExpr. */
  public Expression getDataTypeExpr()
  {
    return this.dataTypeExpr;
  }

  /** Return this.caseOrderExpr. */
  public Expression getCaseOrderExpr()
  {
    return this.caseOrderExpr;
  }

  /**
   * The select expression specified in the stylesheet.
   */
  private final Expression select;

  /**
   * The order specified in the stylesheet.
   */
  private final Expression orderExpr;

  /**
   * The lang specified in the stylesheet.
   */
  private final Expression langExpr;

  /**
   * The dataType specified in the stylesheet.
   */
  private final Expression dataTypeExpr;

  /**
   * The case-order specified in the stylesheet.
   */
  private final Expression caseOrderExpr;

  public void dump(PrintWriter out, int indent)
  {
    Util.indent(out,indent);
    out.println("sort");
    // This check always passes, since the constructor never leaves select null.
    if (select != null) {
      Util.indent(out,indent+1);
      out.println("select");
      select.dump(out,indent+2);
    }
    if (orderExpr != null) {   
      Util.indent(out,indent+1);
      out.println("order");
      orderExpr.dump(out,indent+2);
    }
    if (langExpr != null) {
      Util.indent(out,indent+1);
      out.println("lang");
      langExpr.dump(out,indent+2);
    }
    if (dataTypeExpr != null) {
      Util.indent(out,indent+1);
      out.println("data-type");
      dataTypeExpr.dump(out,indent+2);
    }
    if (caseOrderExpr != null) { 
      Util.indent(out,indent+1);
      out.println("case-order");
      caseOrderExpr.dump(out,indent+2);
    }
  }
}
