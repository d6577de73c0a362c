// Stand-in for the QQ sign-in SDK: an error of the sign-in screen.
package com.tencent.tauth;

public class UiError {
}
