/*
 * Declares an empty implementation of the SDXFragmentDialog button interface in the login package.
 */
package com.sellalia.stock.ui.anxin.login;

import com.sellalia.common.view.SDXFragmentDialog;

class AnXinQLLoginGpFragment$1 implements SDXFragmentDialog.SDXDialogButton {
}
