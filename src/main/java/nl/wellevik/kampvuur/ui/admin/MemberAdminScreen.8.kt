package nl.wellevik.kampvuur.ui.admin
