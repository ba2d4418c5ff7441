package androidx.databinding;

/** The data-binding compiler, which does not run here, would write this (a getter per @BindingAdapter class: none). */
public interface DataBindingComponent {
}
