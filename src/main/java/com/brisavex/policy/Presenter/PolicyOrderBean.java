/*
 * Serializable container for a list of PolicyOrderItem entries, empty but non-null on creation.
 */
package com.brisavex.policy.Presenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PolicyOrderBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<PolicyOrderItem> policies = new ArrayList<>();
}
