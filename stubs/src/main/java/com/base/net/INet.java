// Stand-in for the maker's older base library INet: a network request handed back to its listeners.
package com.base.net;

public interface INet {
}
