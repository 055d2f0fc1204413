package com.brisavex.common.fragment;

import com.sellalia.common.bean.PositionInfo;

import io.reactivex.functions.Function;

/**
 * Stateless, so one shared INSTANCE serves all callers. Input must be a PositionInfo or the cast
 * throws.
 */
public final class PositionInfoMapper implements Function {

  private PositionInfoMapper() {}

  /**
   * Passes the position info through OrderQueryFragment and returns it.
   *
   * @param value the position info
   * @return the same position info
   */
  @Override
  public final Object apply(final Object value) {
    PositionInfo positionInfo = ((PositionInfo) (value));
    OrderQueryFragment.access$3100(positionInfo);
    return positionInfo;
  }

  public static final PositionInfoMapper INSTANCE = new PositionInfoMapper();
}
