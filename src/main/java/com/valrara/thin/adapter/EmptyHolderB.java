package com.valrara.thin.adapter;

/**
 * Declares an empty package-private class with no fields or methods of its own.
 */
class EmptyHolderB {
}
