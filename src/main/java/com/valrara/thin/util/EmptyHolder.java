/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.valrara.thin.util;

class EmptyHolder {
}
