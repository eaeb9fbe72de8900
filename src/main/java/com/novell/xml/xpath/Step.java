/*
 * Evaluates one location step: a basis yields candidate nodes and an optional chain of predicates
 * filters them, and the last link in that chain is the list that first() and next() read. Call
 * setup() before iterating and done() afterwards. setup() pushes context state that done() pops,
 * and both bind the step to its context. A step can be built from an existing one by appending a
 * predicate.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class Step {
    public Step(Basis basis) {
        this.basis = basis;
    }

    public Step(Basis basis, Predicate pred) {
        this.basis = basis;
        predicates = new Predicate[1];
        predicates[0] = pred;
    }

    /**
     * The array is kept as given, not copied, so later changes by the caller are seen here.
     */
    public Step(Basis basis, Predicate preds[]) {
        this.basis = basis;
        predicates = preds;
    }

    /**
     * Builds a new step that shares s's basis and has pred appended after s's predicates; s is
     * left unchanged. For example, an s holding two predicates gives a step with three, with pred
     * at index 2.
     */
    public Step(Step s, Predicate pred) {
        basis = s.basis;

        if (s.predicates != null) {
            predicates =
                new Predicate[s.predicates.length + 1];

            int i;
            for (i = 0; i < s.predicates.length; i++) {
                predicates[i] = s.predicates[i];
            }

            predicates[i] = pred;
        } else {
            predicates = new Predicate[1];
            predicates[0] = pred;
        }
    }

    /**
     * Initialize the Step. Must call done() when finished.
     */
    public void setup(Node node, ExpressionContext context) {
        this.context = context;
        basis.setup(node, context);

        // if any predicates, save the context state and
        // set up the predicates, each one filtering the
        // node list of the one before it.
        //
        if (predicates != null && predicates.length > 0) {
            // State is pushed only when predicates exist, and done() pops under the same
            // condition, so the two calls stay balanced.
            context.pushState();
            context.setContextNodeList(basis);
            predicates[0].setup(context);

            for (int i = 1; i < predicates.length; i++) {
                // Each later predicate gets its own context whose node list is the previous
                // predicate, so filtering chains: basis, then predicate 0, then predicate 1, and
                // so on.
                ExpressionContext localContext =
                    new ExpressionContext(context);
                localContext.setContextNodeList(predicates[i - 1]);
                predicates[i].setup(localContext);
            }

            // Iteration reads the end of the chain, so nodes rejected by any predicate never reach
            // the caller.
            list = predicates[predicates.length - 1];
        } else
            list = basis;
    }

    /**
     * Called when done with the Step, to cleanup.
     */
    public void done() {
        // context is null if setup() never ran, so no state is popped that was never pushed.
        if ((context != null) && (predicates != null) &&
                (predicates.length > 0))
            context.popState();

        if (predicates != null && predicates.length > 0) {
            for (int i = 0; i < predicates.length; i++)
                predicates[i].done();
        }

        list = null;
        context = null;
        basis.done();
    }

    public Node first()
        throws XPathEvaluationException {
        // list is null before setup() and after done(), and iteration then yields null at once.
        if (list == null) {
            return null;
        } else {
            return list.first();
        }
    }

    public Node next()
        throws XPathEvaluationException {
        if (list == null) {
            return null;
        } else {
            return list.next();
        }
    }

    public String toString() {
        String s = basis.toString();
        if (predicates != null) {
            for (int i = 0; i < predicates.length; i++)
                s += predicates[i].toString();
        }

        return s;
    }

    private Basis basis;
    private Predicate predicates[] = null;
    private ExpressionContext context;
    private ContextNodeList list;
}
