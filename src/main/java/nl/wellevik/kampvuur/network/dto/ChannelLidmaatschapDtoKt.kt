package nl.wellevik.kampvuur.network.dto
