package androidx.databinding;

/** Hand-written for the data-binding compiler, which does not run here (no @BindingAdapter). */
public interface DataBindingComponent {
}
