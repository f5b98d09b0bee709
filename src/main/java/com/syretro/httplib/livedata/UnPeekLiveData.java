package com.syretro.httplib.livedata;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * A MutableLiveData that does not replay: an observer gets only the values set after it started
 * observing, never the value held at that moment (after the UnPeek-LiveData idea). Each value
 * counts up a version; each observer remembers the version it started at.
 * Observe it with observeInActivity / observeInFragment (observe and observeForever behave the
 * same way).
 */
public class UnPeekLiveData<T> extends MutableLiveData<T> {

    private int currentVersion = -1;

    private final Map<Observer<? super T>, VersionObserver> wrappers = new HashMap<>();

    public UnPeekLiveData() {
        super();
    }

    public void observeInActivity(@NonNull AppCompatActivity activity, @NonNull Observer<? super T> observer) {
        super.observe(activity, wrap(observer));
    }

    /**
     * Bound to the fragment's view lifecycle once the view exists, else to the fragment.
     */
    public void observeInFragment(@NonNull Fragment fragment, @NonNull Observer<? super T> observer) {
        LifecycleOwner owner = fragment;
        if (fragment.getView() != null) {
            owner = fragment.getViewLifecycleOwner();
        }
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        VersionObserver wrapper;
        if (observer instanceof UnPeekLiveData.VersionObserver) {
            wrapper = (VersionObserver) observer;
            wrappers.remove(wrapper.observer);
        } else {
            wrapper = wrappers.remove(observer);
        }
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    @Override
    public void setValue(T value) {
        currentVersion++;
        super.setValue(value);
    }

    private Observer<? super T> wrap(Observer<? super T> observer) {
        if (observer instanceof UnPeekLiveData.VersionObserver) return observer;
        VersionObserver wrapper = wrappers.get(observer);
        if (wrapper == null) {
            wrapper = new VersionObserver(observer, currentVersion);
            wrappers.put(observer, wrapper);
        }
        return wrapper;
    }

    private class VersionObserver implements Observer<T> {
        private final Observer<? super T> observer;
        private final int startVersion;

        VersionObserver(Observer<? super T> observer, int startVersion) {
            this.observer = observer;
            this.startVersion = startVersion;
        }

        @Override
        public void onChanged(T t) {
            if (currentVersion > startVersion) {
                observer.onChanged(t);
            }
        }
    }
}
