/*
 * Base fragment that takes shared services from D.I() and registers with the event bus between
 * onStart and onStop. It publishes each lifecycle step to lifecycleObservable. Subclasses pass Rx
 * subscriptions to untilDestroy or untilPauseOrSaveInstance. The first kind are cancelled in
 * onDestroy. The second kind are cancelled on pause or on saving state, and a fresh composite is
 * made on each resume.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.injection.D
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

open class NBCFragment : Fragment() {

  class ShowNavBar();

  class HideNavBar();

  init {
    // Every instance starts with an empty Bundle, so subclass constructors and init blocks can put
    // arguments without a null check.
    arguments = Bundle();
  }

  @JvmField protected val eventTracker = D.I().eventTracker
  protected val appVals = D.I().appVals
  @JvmField protected val eventBus = D.I().eventBus

  sealed class Lifecycle {
    class Start : Lifecycle()
    class Resume : Lifecycle()
    class Pause : Lifecycle()
    class Stop : Lifecycle()
    class Destroy : Lifecycle()
  }

  // Placeholder handler so the fragment can be registered with the event bus.
  @Suppress("unused")
  fun onEventMainThread(fake: NBCFragment) {
  }

  // Helps manage lifecycle events & leaks via rx & eventbus
  private var unsubscribeOnPauseOrSaveInstance = CompositeSubscription().apply { unsubscribe() }
  private val unsubscribeOnDestroy = CompositeSubscription()
  /**
   * Subscribers only see events sent after they subscribe. Nothing is replayed.
   */
  private val lifecycleSubject = PublishSubject.create<Lifecycle>()
  protected val lifecycleObservable = lifecycleSubject.asObservable()

  override fun onPause() {
    super.onPause()
    lifecycleSubject.onNext(Lifecycle.Pause())
    // Once unsubscribed, the composite cancels anything added later right away, until onResume
    // replaces it.
    unsubscribeOnPauseOrSaveInstance.unsubscribe();
  }

  override fun onResume() {
    super.onResume()
    lifecycleSubject.onNext(Lifecycle.Resume())
    // A new composite is needed because an unsubscribed CompositeSubscription cannot be reused.
    unsubscribeOnPauseOrSaveInstance = CompositeSubscription()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // State can be saved without a pause, so the subscriptions are also cancelled here.
    unsubscribeOnPauseOrSaveInstance.unsubscribe();
  }

  override fun onStart() {
    super.onStart()
    // Sticky registration delivers the latest sticky events at once, when the fragment becomes
    // visible.
    eventBus.registerSticky(this);
    lifecycleSubject.onNext(Lifecycle.Start())
  }

  override fun onStop() {
    eventBus.unregister(this)
    super.onStop()
    lifecycleSubject.onNext(Lifecycle.Stop())
  }

  override fun onDestroy() {
    lifecycleSubject.onNext(Lifecycle.Destroy())
    // Completing the subject ends lifecycleObservable, so no events follow Destroy.
    lifecycleSubject.onCompleted()
    unsubscribeOnDestroy.unsubscribe()
    unsubscribeOnPauseOrSaveInstance.unsubscribe()
    super.onDestroy()
  }

  protected fun untilDestroy(s: Subscription) {
    // Adding to an unsubscribed composite unsubscribes the new subscription at once, so the
    // warning marks a job that will never run.
    if (unsubscribeOnDestroy.isUnsubscribed) {
      NBCLog.w("NBCFragment", "Warning: submitting a untilDestroy job while the composite is unsubscribed")
    }
    unsubscribeOnDestroy.add(s)
  }

  protected fun untilPauseOrSaveInstance(s: Subscription) {
    if (unsubscribeOnPauseOrSaveInstance.isUnsubscribed) {
      NBCLog.w("NBCFragment", "Warning: submitting a untilPOSI job while the composite is unsubscribed")
    }
    unsubscribeOnPauseOrSaveInstance.add(s)
  }
}
