/* Stand-in for wandersnail commons (README): marks an observer's event method. */
package cn.wandersnail.commons.observer;

public @interface Observe {
}
