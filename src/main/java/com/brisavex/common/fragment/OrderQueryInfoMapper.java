package com.brisavex.common.fragment;

import com.sellalia.common.bean.OrderQueryInfo;

import io.reactivex.functions.Function;

/**
 * Stateless, so one shared INSTANCE serves all callers. Input must be an OrderQueryInfo or the
 * cast throws.
 */
public final class OrderQueryInfoMapper implements Function {

  private OrderQueryInfoMapper() {}

  /**
   * Passes the order info through OrderQueryFragment and returns it.
   *
   * @param value the order info
   * @return the same order info
   */
  @Override
  public final Object apply(final Object value) {
    OrderQueryInfo orderQueryInfo = ((OrderQueryInfo) (value));
    OrderQueryFragment.access$3200(orderQueryInfo);
    return orderQueryInfo;
  }

  public static final OrderQueryInfoMapper INSTANCE = new OrderQueryInfoMapper();
}
