/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valrara.thin.util;

class EmptyHolder2 {
}
