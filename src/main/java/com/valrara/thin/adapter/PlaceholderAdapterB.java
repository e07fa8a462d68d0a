/*
 * Empty package-private class with no fields or methods.
 */
package com.valrara.thin.adapter;

class PlaceholderAdapterB {
}
