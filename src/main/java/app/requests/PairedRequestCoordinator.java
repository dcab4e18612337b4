/*
 * Runs two image requests as a pair under one shared lock. The secondary is started before the
 * primary, and the primary's state stands for the pair. The coordinator reports only itself to its
 * parent, never a child, and decides which child may set an image or announce changes. Both
 * request fields must be set before begin, pause, clear or isAnyResourceSet is called, because
 * these use them with no null check.
 */
package app.requests;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestCoordinator;

/** Coordinates a primary request together with a secondary request that runs alongside it. */
public final class PairedRequestCoordinator implements RequestCoordinator, Request {
  /**
   * May be null; every method that consults it then acts as if the parent had allowed the action.
   */
  public final RequestCoordinator parent;
  /**
   * Guards all the state below and is passed in, so several coordinators can share one; only
   * isEquivalentTo reads without it.
   */
  public final Object lock;
  public volatile Request primaryRequest;
  public volatile Request secondaryRequest;
  // States: 1 running, 2 paused, 3 cleared, 4 succeeded, 5 failed.
  public int primaryState = 3;
  public int secondaryState = 3;
  /**
   * True only while begin runs; clear() resets it.
   */
  public boolean isBeginning;

  public PairedRequestCoordinator(Object lock, RequestCoordinator parent) {
    this.lock = lock;
    this.parent = parent;
  }

  @Override
  public final void begin() {
    synchronized(this.lock) {
      this.isBeginning = true;

      try {
        int primaryState = this.primaryState;
        Request request;
        // The secondary starts only if the primary has not succeeded and the secondary is not
        // already running; for example, a primaryState of 4 skips it.
        if (primaryState != 4 && this.secondaryState != 1) {
          this.secondaryState = 1;
          request = this.secondaryRequest;
          request.begin();
        }

        // The state and the flag are read again after the secondary's begin. Because the lock is
        // reentrant, a clear() made on this thread during that call sets isBeginning to false, and
        // the primary is then not started.
        primaryState = this.primaryState;
        if (this.isBeginning && primaryState != 1) {
          this.primaryState = 1;
          request = this.primaryRequest;
          request.begin();
        }
      } finally {
        this.isBeginning = false;
      }

    }
  }

  @Override
  public final void pause() {
    synchronized(this.lock) {
      // Each side is paused unless isFinishedState returns true for its current state.
      if (!androidx.activity.StringsAndStates.isFinishedState(this.secondaryState)) {
        this.secondaryState = 2;
        Request request = this.secondaryRequest;
        request.pause();
      }

      if (!androidx.activity.StringsAndStates.isFinishedState(this.primaryState)) {
        this.primaryState = 2;
        Request request = this.primaryRequest;
        request.pause();
      }

    }
  }

  @Override
  public final void clear() {
    synchronized(this.lock) {
      this.isBeginning = false;
      // Both sides go back to cleared whatever state they were in, and the secondary is cleared
      // first.
      this.primaryState = 3;
      this.secondaryState = 3;
      Request request = this.secondaryRequest;
      request.clear();
      request = this.primaryRequest;
      request.clear();
    }
  }

  @Override
  public final boolean isRunning() {
    synchronized(this.lock) {
      int i = this.primaryState;
      boolean isRunning = true;
      // Only the primary's state counts; a running secondary with a paused primary reports false.
      if (i != 1) {
        isRunning = false;
      }

      return isRunning;
    }
  }

  @Override
  public final boolean isCleared() {
    synchronized(this.lock) {
      return this.primaryState == 3;
    }
  }

  @Override
  public final boolean isComplete() {
    synchronized(this.lock) {
      return this.primaryState == 4;
    }
  }

  @Override
  public final boolean isAnyResourceSet() {
    synchronized(this.lock) {
      Request request = this.secondaryRequest;
      // The secondary is asked first, and the primary only when the secondary has no resource.
      if (!request.isAnyResourceSet()) {
        request = this.primaryRequest;
        return request.isAnyResourceSet();
      } else {
        return true;
      }
    }
  }

  @Override
  public final boolean isEquivalentTo(Request other) {
    // Runs without the lock and compares the two pairs side by side; a null request matches only a
    // null request.
    if (other instanceof PairedRequestCoordinator) {
      PairedRequestCoordinator p = (PairedRequestCoordinator)other;
      return (this.primaryRequest == null
        ? p.primaryRequest == null
        : this.primaryRequest.isEquivalentTo(p.primaryRequest))
        && (this.secondaryRequest == null
        ? p.secondaryRequest == null
        : this.secondaryRequest.isEquivalentTo(p.secondaryRequest));
    } else {
      return false;
    }
  }

  @Override
  public final void onRequestSuccess(Request request) {
    synchronized(this.lock) {
      // Any request not equal to the secondary counts as the primary here, and the parent is told
      // about this coordinator, not the child.
      if (request.equals(this.secondaryRequest)) {
        this.secondaryState = 4;
      } else {
        this.primaryState = 4;
        RequestCoordinator parent = this.parent;
        if (parent != null) {
          parent.onRequestSuccess(this);
        }

        // Once the primary has succeeded, the secondary is cleared unless isFinishedState returns true for
        // its state.
        if (!androidx.activity.StringsAndStates.isFinishedState(this.secondaryState)) {
          Request request2 = this.secondaryRequest;
          request2.clear();
        }
      }

    }
  }

  @Override
  public final void onRequestFailed(Request request) {
    synchronized(this.lock) {
      // Here the test is the other way round: anything not equal to the primary counts as a
      // secondary failure, and only a primary failure reaches the parent.
      if (!request.equals(this.primaryRequest)) {
        this.secondaryState = 5;
      } else {
        this.primaryState = 5;
        RequestCoordinator parent = this.parent;
        if (parent != null) {
          parent.onRequestFailed(this);
        }

      }
    }
  }

  @Override
  public final boolean canSetImage(Request request) {
    synchronized(this.lock) {
      RequestCoordinator parent = this.parent;
      boolean result = true;
      boolean allowed;
      if (parent != null) {
        allowed = parent.canSetImage(this);
      } else {
        allowed = true;
      }

      // Refused when the parent refuses, or when a non-primary asks after the primary has
      // succeeded. With primaryState 4 the secondary gets false, while the primary still gets
      // true.
      if (!allowed || !request.equals(this.primaryRequest) && this.primaryState == 4) {
        result = false;
      }

      return result;
    }
  }

  @Override
  public final boolean canNotifyStatusChanged(Request request) {
    synchronized(this.lock) {
      RequestCoordinator parent = this.parent;
      boolean result = true;
      boolean allowedByGlobalPolicy;
      if (parent != null) {
        allowedByGlobalPolicy = parent.canNotifyStatusChanged(this);
      } else {
        allowedByGlobalPolicy = true;
      }

      // Only the primary may report status changes, and not while it is paused (state 2).
      if (!allowedByGlobalPolicy || !request.equals(this.primaryRequest) || this.primaryState == 2) {
        result = false;
      }

      return result;
    }
  }

  @Override
  public final boolean canNotifyCleared(Request request) {
    synchronized(this.lock) {
      RequestCoordinator parent = this.parent;
      boolean result = false;
      boolean allowedByParent;
      if (parent != null) {
        allowedByParent = parent.canNotifyCleared(this);
      } else {
        allowedByParent = true;
      }

      // True only for the primary, with the parent's consent, and when neither side holds a
      // resource; isAnyResourceSet takes the same lock again, which the reentrant lock allows.
      if (allowedByParent && request.equals(this.primaryRequest) && !this.isAnyResourceSet()) {
        result = true;
      }

      return result;
    }
  }

  @Override
  public final RequestCoordinator getRoot() {
    synchronized(this.lock) {
      RequestCoordinator root;
      // Walks up the parent chain; a coordinator with no parent is its own root.
      if (this.parent != null) {
        root = this.parent.getRoot();
      } else {
        root = this;
      }

      return root;
    }
  }
}
